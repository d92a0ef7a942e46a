package com.obritor.support.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a Task's task() on a worker thread and then its update() on the main thread: once, after a
 * delay, or repeatedly. A paused repeating task skips its runs; a cancelled one stops.
 */
public class AHandler {
	static final Handler MAIN = new Handler(Looper.getMainLooper());
	static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static abstract class Task {
		volatile boolean paused, cancelled;
		long period;
		final Runnable run = new Runnable() {
			@Override
			public void run() {
				// A cancel between posting and running stops the chain here.
				if (cancelled)
					return;
				// The next run is posted before this one works. A task slower than period can run
				// again while its task() is still going.
				if (period > 0)
					MAIN.postDelayed(this, period);
				// A paused task keeps its schedule but skips the work.
				if (!paused)
					execute();
			}
		};

		public void task() {
		}

		public void update() {
		}

		public void pause(boolean pause) {
			paused = pause;
		}

		void execute() {
			boolean background;
			try {
				// Only a subclass overriding task() gets a worker thread. Otherwise update() runs
				// right away on the main thread.
				background = getClass().getMethod("task").getDeclaringClass() != Task.class;
			} catch (NoSuchMethodException e) {
				background = true;
			}
			if (!background) {
				update();
				return;
			}
			POOL.execute(new Runnable() {
				@Override
				public void run() {
					try {
						task();
					} catch (Exception e) {
						// A failing task() is logged, and update() still runs.
						Logger.E(e);
					}
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							// A cancel made while task() ran stops the update.
							if (!cancelled)
								update();
						}
					});
				}
			});
		}
	}

	public static void runTask(Task task) {
		runTask(task, 0, 0);
	}

	public static void runTask(Task task, long delay) {
		runTask(task, delay, 0);
	}

	/** period 0 runs the task once. */
	public static void runTask(Task task, long delay, long period) {
		// Clears an earlier cancel, so the same Task can be run again.
		task.cancelled = false;
		task.period = period;
		// Drops a run already waiting, so one Task is never scheduled twice.
		MAIN.removeCallbacks(task.run);
		MAIN.postDelayed(task.run, delay);
	}

	public static void cancel(Task task) {
		if (task == null)
			return;
		task.cancelled = true;
		MAIN.removeCallbacks(task.run);
	}
}
