/*
 * A small stand-in for the Microsoft CAB decoder (com.ms.util.cab), written from its callers and
 * the public CAB format, reading CAB archives: every folder and entry; stored and MSZIP blocks
 * with java.util.zip.Inflater; no LZX/Quantum.
 * This file: one entry (CFFILE) of an archive, as CabDecoder hands it to CabDecoderInterface.
 */
package com.ms.util.cab;

public class CabFileEntry {
	final String name;
	final long size;
	final long folderOffset;
	final int folder;

	CabFileEntry(String name, long size, long folderOffset, int folder) {
		this.name = name;
		this.size = size;
		this.folderOffset = folderOffset;
		this.folder = folder;
	}

	/**
	 * The entry's name as stored in the archive (a path inside it uses '\').
	 */
	public String getName() {
		return name;
	}
}
