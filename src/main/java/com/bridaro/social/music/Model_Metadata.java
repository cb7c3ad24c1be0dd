/*
 * Holds one song's details, mostly as strings, and supplies static comparators that order lists of
 * these records. Every text comparator goes through compareText, which treats null as empty and
 * ignores case. Play count and song id are compared as ints. The "recent", "play count" and
 * "preferred" orders run in descending order. A caller picks one comparator and hands it to a
 * sort; no comparator changes a record.
 */
package com.bridaro.social.music;

import java.util.Comparator;

public class Model_Metadata {

    /**
     * Play count, song id and the colour are ints, so they default to 0 when unset; every other
     * field defaults to null.
     */
    private int songId, playCount, vibrantColor;
    /**
     * Counts, dates and flags are kept as text; preferredComparator reads favorite and counts only
     * the exact value "Y".
     */
    private String songPath, songTitle, songSubTitle, album, artist, composer, genre, year, mood, event,
            duration, favorite, favoriteSocial, queued, chunkValue, dateAdded, dateListened, folderName,
            likesCount, listenedCount, isUploaded;

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getSongSubTitle() {
        return songSubTitle;
    }

    public void setSongSubTitle(String songSubTitle) {
        this.songSubTitle = songSubTitle;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getFavoriteSocial() {
        return favoriteSocial;
    }

    public void setFavoriteSocial(String favoriteSocial) {
        this.favoriteSocial = favoriteSocial;
    }

    public String getQueued() {
        return queued;
    }

    public void setQueued(String queued) {
        this.queued = queued;
    }

    public String getChunkValue() {
        return chunkValue;
    }

    public void setChunkValue(String chunkValue) {
        this.chunkValue = chunkValue;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getDateListened() {
        return dateListened;
    }

    public void setDateListened(String dateListened) {
        this.dateListened = dateListened;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getVibrantColor() {
        return vibrantColor;
    }

    public void setVibrantColor(int vibrantColor) {
        this.vibrantColor = vibrantColor;
    }

    public String getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(String likesCount) {
        this.likesCount = likesCount;
    }

    public String getListenedCount() {
        return listenedCount;
    }

    public void setListenedCount(String listenedCount) {
        this.listenedCount = listenedCount;
    }

    public String getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(String isUploaded) {
        this.isUploaded = isUploaded;
    }

    /**
     * Null on either side becomes "", so a missing value sorts before any text in ascending orders
     * and after all text in descending ones. Case is ignored: "apple" vs "Banana" compares 'a'
     * with 'b' and comes out negative, so "apple" goes first.
     */
    private static int compareText(String first, String second) {
        return (first == null ? "" : first).compareToIgnoreCase(second == null ? "" : second);
    }

    /**
     * Orders by title A to Z, ignoring case; titles equal apart from case compare as 0 and stay in
     * their input order under a stable sort.
     */
    public static Comparator<Model_Metadata> titleComparator = new Comparator<Model_Metadata>() {
        @Override
        public int compare(Model_Metadata m1, Model_Metadata m2) {
            return compareText(m1.getSongTitle(), m2.getSongTitle());
        }
    };

    /**
     * Orders by album A to Z, ignoring case, with null albums first.
     */
    public static Comparator<Model_Metadata> albumComparator = new Comparator<Model_Metadata>() {
        @Override
        public int compare(Model_Metadata m1, Model_Metadata m2) {
            return compareText(m1.getAlbum(), m2.getAlbum());
        }
    };

    // years and "mm:ss" durations are compared as text: the lists mark missing ones "zzzzz" to put them last
    public static Comparator<Model_Metadata> yearComparator = new Comparator<Model_Metadata>() {
        @Override
        public int compare(Model_Metadata m1, Model_Metadata m2) {
            // Compares character by character, so the order holds as number order only while the
            // texts have the same width, e.g. "1999" before "2004".
            return compareText(m1.getYear(), m2.getYear());
        }
    };

    public static Comparator<Model_Metadata> durationComparator = new Comparator<Model_Metadata>() {
        @Override
        public int compare(Model_Metadata m1, Model_Metadata m2) {
            // With equal-width "mm:ss" text, "04:10" sorts before "12:00" because '0' comes before
            // '1'.
            return compareText(m1.getDuration(), m2.getDuration());
        }
    };

    public static Comparator<Model_Metadata> playCountComparator = new Comparator<Model_Metadata>() {
        @Override
        public int compare(Model_Metadata m1, Model_Metadata m2) {
            // Arguments swapped for a descending order: 9 plays sorts before 2. Integer.compare
            // avoids the overflow that subtracting the counts could cause.
            return Integer.compare(m2.getPlayCount(), m1.getPlayCount());
        }
    };

    /**
     * Favourites come before every non-favourite, and within each group higher play counts come
     * first. A favourite played once therefore precedes a non-favourite played 9 times. Two
     * favourites with 7 and 3 plays order 7 then 3.
     */
    public static Comparator<Model_Metadata> preferredComparator = new Comparator<Model_Metadata>() {
        @Override
        public int compare(Model_Metadata m1, Model_Metadata m2) {
            boolean favorite1 = "Y".equals(m1.getFavorite());
            boolean favorite2 = "Y".equals(m2.getFavorite());
            if (favorite1 != favorite2) {
                // Only the side whose flag is "Y" is true here, so it goes first.
                return favorite1 ? -1 : 1;
            }
            return Integer.compare(m2.getPlayCount(), m1.getPlayCount());
        }
    };

    // most recently listened first ("yyyy-MM-dd HH:mm:ss" sorts as text)
    public static Comparator<Model_Metadata> dateComparator = new Comparator<Model_Metadata>() {
        @Override
        public int compare(Model_Metadata m1, Model_Metadata m2) {
            // Arguments are swapped for the descending order, so a null date becomes "" and ends
            // up last.
            return compareText(m2.getDateListened(), m1.getDateListened());
        }
    };

    // most recently added first (ids are given in insertion order)
    public static Comparator<Model_Metadata> songIdComparator = new Comparator<Model_Metadata>() {
        @Override
        public int compare(Model_Metadata m1, Model_Metadata m2) {
            // Higher ids come first, e.g. 42 before 17.
            return Integer.compare(m2.getSongId(), m1.getSongId());
        }
    };

    public static Comparator<Model_Metadata> folderAscendingComparator = new Comparator<Model_Metadata>() {
        @Override
        public int compare(Model_Metadata m1, Model_Metadata m2) {
            // Orders folder names A to Z, ignoring case, with null names first.
            return compareText(m1.getFolderName(), m2.getFolderName());
        }
    };

    public static Comparator<Model_Metadata> folderDescendingComparator = new Comparator<Model_Metadata>() {
        @Override
        public int compare(Model_Metadata m1, Model_Metadata m2) {
            // The same text comparison as the ascending one with its arguments swapped, so Z comes
            // first and null names come last.
            return compareText(m2.getFolderName(), m1.getFolderName());
        }
    };
}
