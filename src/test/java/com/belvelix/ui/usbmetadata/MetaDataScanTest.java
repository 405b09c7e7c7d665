/*
 * Writes real media files to the primary storage and to a USB stick, starts the app, and polls the
 * metadata database the scans write until the expected rows appear. Songs are tagged with
 * jaudiotagger, the photo is written with ImageIO and given an EXIF date, and the video is an
 * empty file whose duration and frame come from ShadowMediaMetadataRetriever. After the first
 * scan, one more song is fed in through ILMetaMgr.add, and then the stick is attached. Each step
 * waits with await, which polls the rows of one type until a count is reached.
 */
package com.belvelix.ui.usbmetadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.belvelix.AppStart;
import com.belvelix.UsbStick;
import com.belvelix.dao.ILFileMetaInfoDAO;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.entry.metadata.ILMetaType;
import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILMetaMgr;
import com.belvelix.util.ILUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The scans that MainActivity starts on resume and UsbAccessoryBR on USB attach: tagged songs, an EXIF photo and a video reach metaData.db. */
@RunWith(RobolectricTestRunner.class)
public class MetaDataScanTest {

    /** The primary storage as a device has it: the app's data folder lies under it. */
    public static File storage() {
        // Climbs three parent folders up from the app's external files folder to the folder used
        // as the storage root.
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParentFile().getParentFile().getParentFile();
        // Registering the folder with ShadowEnvironment makes Environment's external storage
        // directory point at it.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        return root;
    }

    /** Five silent MPEG-1 layer III frames with ID3v2 and ID3v1 tags (or a FLAC stream with Vorbis comments) and a cover. */
    public static File song(File f, String title, String artist, String album, String genre) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Names ending in .flac get a fixed stream header followed by 216 zero bytes; any
            // other name gets the MPEG frames.
            if (f.getName().endsWith(".flac")) {
                out.write(new byte[] {'f', 'L', 'a', 'C', (byte) 0x80, 0, 0, 34, 16, 0, 16, 0, 0, 0, 0, 0, 0, 0,
                        0x0A, (byte) 0xC4, 0x42, (byte) 0xF0, 0, 0, (byte) 0xAC, 0x44});
                out.write(new byte[16 + 200]);
            } else {
                // Each frame is 417 bytes, with only its first four bytes set and the rest zero,
                // so five frames make 2085 bytes before tagging.
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = 0x64;
                for (int i = 0; i < 5; i++) out.write(frame);
            }
        }
        // AudioFileIO chooses its reader by file extension, so the bytes written above must match
        // the name's format.
        AudioFile audio = AudioFileIO.read(f);
        // The existing tag is returned, or the format's default tag is created, so the same
        // setField calls serve both MP3 and FLAC.
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.GENRE, genre);
        // The cover is written as cover.png beside the song and embedded, so songs in one folder
        // overwrite the same cover file.
        tag.setField(ArtworkFactory.createArtworkFromFile(image(new File(f.getParent(), "cover.png"), "png")));
        // The MP3 gets an ID3v1 tag copied from its ID3v2 tag, so the file carries both tags.
        if (audio instanceof MP3File) {
            ((MP3File) audio).setID3v1Tag(new ID3v1Tag(((MP3File) audio).getID3v2Tag()));
        }
        // Nothing set above reaches the file until commit writes it.
        audio.commit();
        return f;
    }

    static File image(File f, String format) throws Exception {
        f.getParentFile().mkdirs();
        // The blank image is 8 by 6 pixels, the size the photo row must later report as "8x6".
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), format, f);
        return f;
    }

    static List<ILFileMetaInfo> rows(String db, ILMetaType type) {
        return ILFileMetaInfoDAO.queryMetaInfoByType(ILApplication.getContext(), db, type, "file_meta");
    }

    /** Waits for the scan's worker threads: music is the last pass. */
    public static List<ILFileMetaInfo> await(String db, ILMetaType type, int count) throws InterruptedException {
        List<ILFileMetaInfo> found = rows(db, type);
        // Polls at most 200 times at 50 ms, about 10 seconds, and stops once count rows exist;
        // more rows than count also end the loop and then fail the assert.
        for (int i = 0; i < 200 && found.size() < count; i++) {
            Thread.sleep(50);
            found = rows(db, type);
        }
        assertEquals(count, found.size());
        return found;
    }

    @Rule public UsbStick stick = new UsbStick();

    @Test
    public void resumeAndUsbAttachScanTagsExifAndVideoSkippingTheSecureFolder() throws Exception {
        File root = storage();
        song(new File(root, "Music/a.mp3"), "Song A", "Artist A", "Album A", "Rock");
        song(new File(root, "Music/b.flac"), "Song B", "Artist B", "Album B", "Jazz");
        // This song lies in the secure folder, so only two music rows are expected.
        song(new File(root, "securefolder/s.mp3"), "Hidden", "X", "Y", "Pop");
        File photo = image(new File(root, "DCIM/p.jpg"), "jpg");
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2014:05:06 07:08:09");
        exif.saveAttributes();
        File video = new File(root, "Movies/v.mp4");
        video.getParentFile().mkdirs();
        // The video is an empty file; the shadow supplies its duration and frame, keyed by its
        // absolute path.
        new FileOutputStream(video).close();
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The frame sits at 2,000,000 microseconds, that is 2 s, inside the 3000 ms duration.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 2000000L, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));

        AppStart.launch();
        // The database path is the storage root followed by ILUtil.SDCARD_METADB_FILE.
        String db = root.getAbsolutePath() + ILUtil.SDCARD_METADB_FILE;
        List<ILFileMetaInfo> music = await(db, ILMetaType.META_MUSIC, 2);
        List<String> songs = new ArrayList<String>();
        for (ILFileMetaInfo m : music) {
            songs.add(m.file_uri + " " + m.music_title + " " + m.music_artist + " " + m.music_album_name);
            // Each song's cover must be cached as a jpg under the album path, named by getCacheKey
            // of its file_uri.
            assertTrue(m.file_uri, new File(root + ILUtil.SDCARD_ALBUM_PATH, ILUtil.getCacheKey(m.file_uri) + ".jpg").exists());
        }
        // Sorting makes the comparison independent of the order in which the rows are returned.
        Collections.sort(songs);
        // file_uri is relative to the storage root, such as /Music/a.mp3.
        assertEquals("[/Music/a.mp3 Song A Artist A Album A, /Music/b.flac Song B Artist B Album B]", songs.toString());

        ILFileMetaInfo p = rows(db, ILMetaType.META_PHOTO).get(0);
        assertEquals("8x6", p.photo_resolution);
        // Both dates are parsed in the default time zone, so the comparison holds in any zone.
        assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2014:05:06 07:08:09"), p.file_created);
        ILFileMetaInfo v = rows(db, ILMetaType.META_VIDEO).get(0);
        assertEquals(3000, v.media_duration_long);
        assertTrue(new File(root + ILUtil.SDCARD_ALBUM_PATH, ILUtil.getCacheKey(v.file_uri) + ".jpg").exists());

        // A file added later reaches the service through ILMetaMgr.
        List<ILEntry> added = new ArrayList<ILEntry>();
        // The first local file service provides the credential that the new ILLocalFile needs.
        ILLocalFileService fs = ILFileServiceMgr.getLocalFileServices().get(0);
        File c = song(new File(root, "Music/c.mp3"), "Song C", "Artist C", "Album C", "Pop");
        try (RandomAccessFile f = new RandomAccessFile(c, "rw")) {
            f.setLength(f.length() - 128);  // its ID3v1 tag goes; the cover stays in the ID3v2 tag
        }
        added.add(new ILLocalFile(fs.getCredentail(), c));
        ILMetaMgr.add(added);
        // The count of three proves c.mp3 was added without a fresh scan, and its cover is
        // expected from the ID3v2 tag alone.
        await(db, ILMetaType.META_MUSIC, 3);
        assertTrue(new File(root + ILUtil.SDCARD_ALBUM_PATH, ILUtil.getCacheKey("/Music/c.mp3") + ".jpg").exists());

        // A USB stick is scanned into its own metaData.db once it has had time to mount.
        song(new File(stick.root(), "Music/u.mp3"), "Song U", "Artist U", "Album U", "Pop");
        stick.attach();
        AppStart.idle(15000);
        // The stick's rows go to a database under the stick's own root, not the primary storage's.
        assertEquals("Song U", await(stick.root() + ILUtil.SDCARD_METADB_FILE, ILMetaType.META_MUSIC, 1).get(0).music_title);
    }
}
