/*
 * Lets anything carrying a photo id be compared by that id. Matcher compares two PhotoIdables
 * directly. PhotoId wraps a bare Long so it can be tested against a PhotoIdable, a Long or another
 * PhotoId, and its hashCode follows the id so it can serve as a set or map key.
 */
package com.zalvirex.gallery.domain;

public interface PhotoIdable {

    Long getPhotoId();

    public static class Matcher {
        public static boolean equals(PhotoIdable pid1, PhotoIdable pid2) {
            // Calls equals on the first id, so pid1 must return a non-null id; a null id on the
            // second side simply compares false.
            return pid1.getPhotoId().equals(pid2.getPhotoId());
        }
    }

    public static class PhotoId {

        private final Long photoId;

        public PhotoId(Long photoId) {
            this.photoId = photoId;
        }

        public boolean equals(PhotoIdable o) {
            // Tolerates null on both sides: two null ids count as equal.
            return photoId != null ? photoId.equals(o.getPhotoId()) : o.getPhotoId() == null;
        }

        public boolean equals(Long o) {
            // Unlike the PhotoIdable overload, this one needs a non-null wrapped id.
            return photoId.equals(o);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PhotoId photoId1 = (PhotoId) o;

            if (photoId != null ? !photoId.equals(photoId1.photoId) : photoId1.photoId != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return photoId != null ? photoId.hashCode() : 0;
        }
    }
}
