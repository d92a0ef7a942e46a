/*
 * Groups a service's product, its rating summary and its list of comments, and each comment can
 * carry several images.
 */
package com.obritor.bean;

import java.util.List;

public class ServiceDetails {
    public comment comment;
    public List<comment_data> comment_data;
    public com.obritor.bean.Home.PRODUCT product;

    /**
     * The inner classes are not static, so creating one directly needs an enclosing ServiceDetails
     * instance.
     */
    public class comment {

        // 服务评级
        public String server_score;
        // 商品评级
        public String desc_score;
        // 速度评级
        public String speed_score;
        // 总评级
        public String good_precent;
    }

    public class comment_data {
        // 评论内容
        public String content;

        // 评说时间
        public String add_time;

        // 回复内容
        public String reply;
        public String id;
        public String username;
        public String score;
        public Img[] img;

        public String user_id;

        /**
         * Returns the small image path at index i, or null when img is null or i is past the end.
         * For example, with two images getPath(2) gives null.
         */
        public String getPath(int i) {
            return img == null || i >= img.length ? null : img[i].small;
        }
    }

    public class Img {
        public String small;
        public String big;

        /**
         * Prefers the big image and falls back to small only when big is null.
         */
        @Override
        public String toString() {
            return big == null ? small : big;
        }
    }
}
