/*
 * A small stand-in for the Microsoft CAB decoder (com.ms.util.cab), written from its callers and
 * the public CAB format, reading CAB archives: every folder and entry; stored and MSZIP blocks
 * with java.util.zip.Inflater; no LZX/Quantum.
 * This file: the callbacks through which CabDecoder.extract hands out the entries.
 */
package com.ms.util.cab;

import java.io.InputStream;
import java.io.OutputStream;

public interface CabDecoderInterface {

	/**
	 * Asked for an entry before it is decoded: the stream its bytes go to, or null to skip it.
	 */
	OutputStream openOutputStream(CabFileEntry entry);

	/**
	 * Called after an entry for which openOutputStream gave a stream; success is false when its
	 * bytes could not all be decoded (extract then throws). Returning false ends the extraction.
	 */
	boolean closeOutputStream(OutputStream outputStream, CabFileEntry entry, boolean success);

	/**
	 * For a set of cabinets. This stand-in reads one cabinet alone and does not call it.
	 */
	InputStream openCabinet(String nextCabName, String currentCab);

	/**
	 * For the reserved areas of an archive. This stand-in skips them and does not call it.
	 */
	boolean reservedAreaData(int areaType, byte[] buffer, int offset, byte[] bufferLength, int dataLength);

	/**
	 * For progress reports. This stand-in does not call it.
	 */
	Object progress(int eventType, long current, long max, Object[] userData);
}
