/*
 * Plain holders for remote lists, with one holder class per screen's source. None of the *Info
 * classes has a constructor or setter for its lists, so only a reflective deserializer can fill
 * them, matching each private field by its exact name. A key missing from the source leaves that
 * list null, so readers must check for null before use. PlanoDiasInfo adds a setter so a
 * bean-style mapper can write infoplano. AcademiaModel is the one holder built in code, and it
 * cannot change after construction.
 */
package com.pelnevio.bibleoffline_pt_ra.android.models;

import java.util.ArrayList;
import java.util.HashMap;

/** Gson / Firestore holders of the remote lists (plans, devotionals, verse of the day, store, academy). */
public class PlanoModel {

    /**
     * Renaming any of these fields changes the key the deserializer looks for, so the matching
     * list would then stay null.
     */
    public static class PlanoModelInfo {
        private ArrayList<String> string_cod;
        private ArrayList<String> destaque;
        private ArrayList<String> cat_list;
        private ArrayList<String> cat_cod;
        private ArrayList<String> string_titulo;
        private ArrayList<String> string_descricao;
        private ArrayList<String> string_cat;
        /**
         * The element type is Integer, unlike the String lists beside it, so the remote values
         * here must be numbers rather than text.
         */
        private ArrayList<Integer> date_cod;

        public ArrayList<String> getString_cod() { return string_cod; }
        public ArrayList<String> getDestaque() { return destaque; }
        public ArrayList<String> getCat_list() { return cat_list; }
        public ArrayList<String> getCat_cod() { return cat_cod; }
        public ArrayList<String> getString_titulo() { return string_titulo; }
        public ArrayList<String> getString_descricao() { return string_descricao; }
        public ArrayList<String> getString_cat() { return string_cat; }
        public ArrayList<Integer> getDate_cod() { return date_cod; }
    }

    /** A plan's Firestore document; infoplano holds the localized info texts. */
    public static class PlanoDiasInfo {
        /**
         * Values are typed Object because the map may hold any remote value type, so readers must
         * cast each entry they take out.
         */
        private HashMap<String, Object> infoplano;

        public HashMap<String, Object> getInfoplano() { return infoplano; }
        /**
         * The getter and setter pair exposes infoplano as a property, which a mapper that skips
         * private fields needs in order to read and write it.
         */
        public void setInfoplano(HashMap<String, Object> infoplano) { this.infoplano = infoplano; }
    }

    public static class DevocionalModelInfo {
        private ArrayList<String> devocionais_cod;
        private ArrayList<String> devocionais_playlistid;
        private ArrayList<String> devocionais_title;
        private ArrayList<String> devocionais_subtitle;

        public ArrayList<String> getDevocionais_cod() { return devocionais_cod; }
        public ArrayList<String> getDevocionais_playlistid() { return devocionais_playlistid; }
        public ArrayList<String> getDevocionais_title() { return devocionais_title; }
        public ArrayList<String> getDevocionais_subtitle() { return devocionais_subtitle; }
    }

    public static class VerseDayModellInfo {
        private ArrayList<String> verseday_date;
        private ArrayList<String> verseday_livro;
        /**
         * The chapter is an Integer list while the verse is a String list, so a verse entry is
         * kept as text rather than parsed as a number.
         */
        private ArrayList<Integer> verseday_cap;
        private ArrayList<String> verseday_ver;

        public ArrayList<String> getVerseday_date() { return verseday_date; }
        public ArrayList<String> getVerseday_livro() { return verseday_livro; }
        public ArrayList<Integer> getVerseday_cap() { return verseday_cap; }
        public ArrayList<String> getVerseday_ver() { return verseday_ver; }
    }

    public static class LojaJFAModelInfo {
        private ArrayList<String> lojajfa_cod;
        private ArrayList<String> lojajfa_link;
        private ArrayList<String> lojajfa_title;
        private ArrayList<String> lojajfa_subtitle;

        public ArrayList<String> getLojajfa_cod() { return lojajfa_cod; }
        public ArrayList<String> getLojajfa_link() { return lojajfa_link; }
        public ArrayList<String> getLojajfa_title() { return lojajfa_title; }
        public ArrayList<String> getLojajfa_subtitle() { return lojajfa_subtitle; }
    }

    public static class AcademiaModelInfo {
        private ArrayList<String> academia_cod;
        private ArrayList<String> academia_title;
        private ArrayList<String> academia_subtitle;
        /**
         * The course lengths come as boxed Integers, so a null element stays null here until some
         * caller unboxes it.
         */
        private ArrayList<Integer> academia_dias;

        public ArrayList<String> getAcademia_cod() { return academia_cod; }
        public ArrayList<String> getAcademia_title() { return academia_title; }
        public ArrayList<String> getAcademia_subtitle() { return academia_subtitle; }
        public ArrayList<Integer> getAcademia_dias() { return academia_dias; }
    }

    /** One academy course: its length in days, code, title and subtitle. */
    public static class AcademiaModel {
        /**
         * All four fields are final and have getters only, so a course keeps the values it was
         * constructed with.
         */
        private final int dias;
        private final String cod;
        private final String title;
        private final String subtitle;

        public AcademiaModel(int dias, String cod, String title, String subtitle) {
            this.dias = dias;
            this.cod = cod;
            this.title = title;
            this.subtitle = subtitle;
        }

        public int getDias() { return dias; }
        public String getCod() { return cod; }
        public String getTitle() { return title; }
        public String getSubtitle() { return subtitle; }
    }
}
