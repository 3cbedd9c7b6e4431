/*
 * Keeps a final reference to the player activity passed to its constructor.
 */
package com.calnolor.cj.player;

public final class PlayerActivityHolder{

	final playeractivity activity;

	public PlayerActivityHolder(playeractivity activity){
		super();
		this.activity=activity;
	}
}
