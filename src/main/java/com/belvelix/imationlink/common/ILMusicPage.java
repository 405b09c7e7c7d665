/*
 * Names the five music browsing pages: artist, album, song, playlist, genre.
 */
package com.belvelix.imationlink.common;

public enum ILMusicPage {
	MusicArtist,
	MusicAlbum,
	MusicSong,
	MusicPlaylist, 
	MusicGenre
}
