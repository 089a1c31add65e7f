/*
 * Immutable role report from the game: the server id and name, the player id and name, and a type
 * number that picks the kind of report.
 */
package com.soldetix.init.bean;

/**
 * 角色信息上报对象，type 为上报类型
 */
public class ReportingLogBean {
    /**
     * InitTest expects only types 2, 3 and 4 to be forwarded as role info, and types 1 and 5 to be
     * dropped.
     */
    private int type;
    private String serverId;
    private String serverName;
    private String playerId;
    private String playerName;

    public ReportingLogBean(int type, String serverId, String serverName, String playerId, String playerName) {
        this.type = type;
        this.serverId = serverId;
        this.serverName = serverName;
        this.playerId = playerId;
        this.playerName = playerName;
    }

    public int getType() {
        return type;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }
}
