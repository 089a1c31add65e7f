/*
 * Immutable parameters of an order, which its note ties to rewarded videos: the game's order id, a
 * notify URL, and the player and server ids. Field and getter names keep the snake_case keys as
 * written, and toString prints all four.
 */
package com.soldetix.unionsdk.bean;

/**
 * 激励视频订单参数
 */
public class OrderBean {
    private String cp_order_id;
    private String notify_url;
    private String player_id;
    private String server_id;

    public OrderBean(String cp_order_id, String notify_url, String player_id, String server_id) {
        this.cp_order_id = cp_order_id;
        this.notify_url = notify_url;
        this.player_id = player_id;
        this.server_id = server_id;
    }

    public String getCp_order_id() {
        return cp_order_id;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getPlayer_id() {
        return player_id;
    }

    public String getServer_id() {
        return server_id;
    }

    @Override
    public String toString() {
        return "OrderBean{cp_order_id=" + cp_order_id + ", notify_url=" + notify_url + ", player_id=" + player_id + ", server_id=" + server_id + "}";
    }
}
