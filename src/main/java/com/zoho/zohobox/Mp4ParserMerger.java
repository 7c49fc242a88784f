/*
 * Grows one MPEG-4 file by appending another file's sound tracks to it. An absent or empty target
 * is just copied from the segment. Otherwise both files are parsed, their sound-handler tracks are
 * joined in one AppendTrack, and the rebuilt movie is written to a side file. The side file then
 * replaces the target through two renames, with the old target kept under a .previous name until
 * the swap succeeds.
 */
package com.zoho.zohobox;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins the segments of a paused and resumed audio recording (MPEG-4/AAC files) with the
 * mp4parser library.
 */
public class Mp4ParserMerger {

	/**
	 * Appends the audio of segmentFile to the end of targetFile. While targetFile does not exist
	 * yet (the first segment), the segment is copied to it. A failure is printed and leaves
	 * targetFile as it was.
	 */
	public static void appendAudioFiles(String targetFile, String segmentFile) {
		File target = new File(targetFile);
		File segment = new File(segmentFile);
		try {
			// A zero-length target is handled like a missing one, so it is overwritten rather than
			// parsed.
			if (!target.exists() || target.length() == 0) {
				copyFile(segment, target);
				return;
			}
			// Output goes to a sibling file, so the target is untouched if parsing or writing
			// throws.
			File merged = new File(targetFile + ".merging");
			FileDataSourceImpl targetSource = new FileDataSourceImpl(target);
			FileDataSourceImpl segmentSource = new FileDataSourceImpl(segment);
			try {
				List<Track> audioTracks = new ArrayList<Track>();
				// The call order sets the play order: the target's tracks first, then the
				// segment's.
				addAudioTracks(MovieCreator.build(targetSource), audioTracks);
				addAudioTracks(MovieCreator.build(segmentSource), audioTracks);
				Movie result = new Movie();
				// With no sound track in either file, an empty movie is still built and written.
				if (!audioTracks.isEmpty()) {
					result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
				}
				Container container = new DefaultMp4Builder().build(result);
				FileOutputStream out = new FileOutputStream(merged);
				try {
					container.writeContainer(out.getChannel());
				} finally {
					out.close();
				}
			} finally {
				// Both sources are closed after the write, and also when building or writing
				// throws.
				targetSource.close();
				segmentSource.close();
			}
			File previous = new File(targetFile + ".previous");
			// The target is moved aside first; if the merged file cannot take its name, the next
			// branch tries to move it back.
			if (!target.renameTo(previous)) {
				throw new IOException("Could not replace " + targetFile);
			}
			if (!merged.renameTo(target)) {
				previous.renameTo(target);
				throw new IOException("Could not replace " + targetFile);
			}
			previous.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void addAudioTracks(Movie movie, List<Track> audioTracks) {
		for (Track track : movie.getTracks()) {
			// Only tracks with the MPEG-4 sound handler type are kept; video or other tracks are
			// dropped.
			if ("soun".equals(track.getHandler())) {
				audioTracks.add(track);
			}
		}
	}

	/**
	 * Any missing parent folders are created, and an existing destination is overwritten.
	 */
	private static void copyFile(File from, File to) throws IOException {
		File parent = to.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				MobileUtil.copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
