package com.pelnevio.bibleoffline_pt_ra.android.models;

import java.util.ArrayList;

/** Gson holder of a book's per-chapter video ids. */
public class LivroModel {
    public static class LivroModelInfo {
        private ArrayList<String> video;

        public ArrayList<String> getVideo() {
            return video;
        }
    }
}
