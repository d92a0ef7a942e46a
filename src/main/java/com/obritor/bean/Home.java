/*
 * Groups notice, service-product and banner lists with a single product.
 */
package com.obritor.bean;

import java.io.Serializable;
import java.util.List;

public class Home
{
	public static class NOTICE
	{
		public String time, title, id;
	}

	public static class PRODUCT implements Serializable
	{
		private static final long serialVersionUID = -8754458309704165204L;
		public String price, stock, title, description, type, order, id, content, desc,telephone;
		public String src, img_path;
		public String num;

		public PRODUCT(String id)
		{
			this.id = id;
		}
		
		public PRODUCT()
		{
		}

		public String getOrder()
		{
			// Falls back to num when order is null.
			return order != null ? order : num;
		}

		public String getPath()
		{
			// Prefers src and uses img_path only when src is null.
			return src != null ? src : img_path;
		}
	}

	public List<NOTICE> notice;
	public List<PRODUCT> server;
	public PRODUCT product;

	public static class BANNER
	{
		public String src, url;

		@Override
		public String toString()
		{
			// Returns src, which is null until set.
			return src;
		}
	}

	public List<BANNER> banner;
}
