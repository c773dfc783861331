package com.siemens.mp.media;

import java.io.IOException;

import javax.microedition.media.MediaException;

/**
 * Stand-in for the Siemens phone's media manager: a resource path becomes a MIDI player of the
 * MIDP media API.
 */
public class Manager {

  public static Player createPlayer(String locator) throws IOException, MediaException {
    return new Player(javax.microedition.media.Manager.createPlayer(
        Manager.class.getResourceAsStream(locator), "audio/midi"));
  }
}
