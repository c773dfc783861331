package com.siemens.mp.media;

import javax.microedition.media.MediaException;

/**
 * Stand-in for the Siemens phone's media player: each call is handed on to a MIDP media player.
 */
public class Player {

  private final javax.microedition.media.Player player;

  Player(javax.microedition.media.Player player) {
    this.player = player;
  }

  public void realize() throws MediaException {
    player.realize();
  }

  public void prefetch() throws MediaException {
    player.prefetch();
  }

  public void start() throws MediaException {
    player.start();
  }

  public void stop() throws MediaException {
    player.stop();
  }
}
