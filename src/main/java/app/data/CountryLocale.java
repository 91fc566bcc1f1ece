/*
 * Pairs a Locale with an integer rank so the pair can be sorted, displayed and passed in a Parcel.
 * Sorting uses each locale's display country name, compared by a collator for the default locale.
 * Text output is a flag emoji built from the country code, then the country name and the rank.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.text.Collator;
import java.util.Locale;

public final class CountryLocale implements Comparable<CountryLocale>, Parcelable {
    /**
     * The collator is created per instance and is not written to the Parcel, so both constructors
     * must set PRIMARY strength themselves.
     */
    private final Collator collator = Collator.getInstance(Locale.getDefault());
    private final Locale locale;
    private final int rank;

    // Maps each letter of the country code to its regional indicator symbol
    public static String flagEmoji(Locale locale) {
        String countryCode = locale.getCountry();
        // The letter's offset from 'A' is added to the first regional indicator symbol. For
        // example, 'B' (0x42) gives 0x1F1E7. The country code must have at least two uppercase
        // letters A to Z; a shorter code makes codePointAt throw.
        int firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;
        int secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;
        // toChars returns a surrogate pair for these code points, and the two symbols together
        // render as a flag.
        return new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
    }


    public CountryLocale(@NonNull Locale locale, int rank) {
        // PRIMARY strength ignores case and accent differences, so names that differ only in
        // accents compare as equal.
        collator.setStrength(Collator.PRIMARY);
        this.locale = locale;
        this.rank = rank;
    }

    @Override
    public int compareTo(@NonNull CountryLocale countryCode) {
        // Only the display country names are compared, and rank plays no part. Two entries for the
        // same country therefore compare as 0 even when equals is false.
        String region1 = getLocale().getDisplayCountry();
        String region2 = countryCode.getLocale().getDisplayCountry();
        return collator.compare(region1, region2);
    }

    public int getRank() {
        return rank;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CountryLocale that = (CountryLocale) o;

        // Equality needs both the same rank and an equal locale, and hashCode mixes the same two
        // fields.
        if (rank != that.rank) return false;
        return locale != null ? locale.equals(that.locale) : that.locale == null;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public int hashCode() {
        int result = locale != null ? locale.hashCode() : 0;
        result = 31 * result + rank;
        return result;
    }

    @Override
    public String toString() {
        // For a locale with country "BR" and rank 7, this yields the Brazilian flag, a space, the
        // country's display name, and "+7".
        return flagEmoji(locale) + " "
                + locale.getDisplayCountry() + " +" + rank;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The locale and the rank are written in this order, and the Parcel constructor must read
        // them in the same order.
        dest.writeSerializable(this.locale);
        dest.writeInt(this.rank);
    }

    protected CountryLocale(Parcel in) {
        this.collator.setStrength(Collator.PRIMARY);
        this.locale = (Locale) in.readSerializable();
        this.rank = in.readInt();
    }

    public static final Parcelable.Creator<CountryLocale> CREATOR = new Parcelable.Creator<CountryLocale>() {
        @Override
        public CountryLocale createFromParcel(Parcel source) {
            return new CountryLocale(source);
        }

        @Override
        public CountryLocale[] newArray(int size) {
            return new CountryLocale[size];
        }
    };
}
