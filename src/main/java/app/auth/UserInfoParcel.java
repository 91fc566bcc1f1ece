/*
 * Holds a user's email, a token string, a verified flag and a claims map parsed from the token.
 * writeToParcel stores email, token and flag as SafeParcelable fields 1, 2 and 3. Claims are never
 * written; only the three-argument constructor fills them, by parsing the token.
 */
package app.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.Map;

@SafeParcelable.Class
public final class UserInfoParcel implements com.google.firebase.auth.f_2 {

    public static final Parcelable.Creator<UserInfoParcel> CREATOR = new UserInfoCreator();

    @SafeParcelable.Field
    private final String email;
    @SafeParcelable.Field
    private boolean emailVerified;
    @SafeParcelable.Field
    private final String token;
    private Map<String, Object> claims;

    /**
     * Builds an instance with only the flag set. Email, token and claims stay null, so writing it
     * to a parcel puts null strings in fields 1 and 2.
     */
    public UserInfoParcel(boolean emailVerified) {
        this.emailVerified = emailVerified;
        token = null;
        email = null;
        claims = null;
    }

    public final String getEmail() {
        return this.email;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean e0() {
        return emailVerified;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned header position must be passed to finishObjectHeader after all fields are
        // written, so every write call belongs between these two calls.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.getEmail(), false);
        SafeParcelWriter.writeString(parcel, 2, this.token, false);
        // Field 3 is read through e0(), which returns emailVerified.
        SafeParcelWriter.writeBoolean(parcel, 3, this.e0());
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    @SafeParcelable.Constructor
    public UserInfoParcel(@SafeParcelable.Param String email, @SafeParcelable.Param String token, @SafeParcelable.Param boolean emailVerified) {
        Preconditions.g(email);
        Preconditions.g(token);
        this.email = email;
        this.token = token;
        // Runs after token is assigned, so the claims always match the stored token.
        this.claims = UserClaimsParser.parse(this.token);
        this.emailVerified = emailVerified;
    }
}
