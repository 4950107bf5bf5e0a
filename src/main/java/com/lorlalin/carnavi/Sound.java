/*
 * Plays one note by building a small MIDI file in memory and giving it to a new Java ME player,
 * which is kept in a shared static field so the next call can close it.
 */
package com.lorlalin.carnavi;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound {
	static Player midi_player;

	public static void play(int note) {
		System.out.println("Carnavi-sound: " + note);
		try
        {
			 // The empty catch also covers the first call, when the field is still null.
			 try { midi_player.close(); }  catch (Exception e) {}
			 // minimal MIDI file: one track with a note-on and note-off for the given note
			 byte[] midi_file= new byte[] {
			  77, 84, 104, 100, 0, 0, 0, 6, 0, 0, 
			  0, 1, 0, 1, 77, 84, 114, 107, 0, 0, 
			  0, 10, 0, (byte)192, 0, 0,(byte)0x90, (byte)(note+64), 
			(byte)  64, 1, (byte)(note+64), 0};

			 midi_player = Manager.createPlayer(
							new ByteArrayInputStream(midi_file),
											  "audio/midi");
			 midi_player.realize();

			 midi_player.prefetch();
			 midi_player.start();
            }

			
        catch (Exception e)
        {
            // Failures are only printed, so the caller never sees an exception.
            e.printStackTrace();
        }
	}
}
