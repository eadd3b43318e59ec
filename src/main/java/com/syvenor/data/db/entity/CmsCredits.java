/*
 * Holds one credit as Gson maps it from a query row, and rebuilds it from a Parcel through
 * CREATOR, the static field Android looks up by name. Its fields have no setters, so a credit is
 * fixed once Gson or the Parcel constructor has filled it.
 */
package com.syvenor.data.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A cast or crew member of a video: cms_video_credits joined with cms_credits (person_id, name,
 * job or character, profile_path). Parcelable for the "cast_crew" extra.
 */
public class CmsCredits implements Parcelable, Serializable {
    @SerializedName("person_id")
    private int personId;
    @SerializedName("name")
    private String name;
    @SerializedName("job")
    private String job;
    @SerializedName("character")
    private String character;
    @SerializedName("profile_path")
    private String profilePath;

    /**
     * The fields are read in exactly the order writeToParcel writes them: personId, then the four
     * strings. Changing one side without the other shifts every later field.
     */
    protected CmsCredits(Parcel in) {
        personId = in.readInt();
        name = in.readString();
        job = in.readString();
        character = in.readString();
        profilePath = in.readString();
    }

    public static final Creator<CmsCredits> CREATOR = new Creator<CmsCredits>() {
        @Override
        public CmsCredits createFromParcel(Parcel in) {
            return new CmsCredits(in);
        }

        @Override
        public CmsCredits[] newArray(int size) {
            return new CmsCredits[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // personId is a primitive int, so writeInt is enough. A row without person_id leaves it at
        // 0, not null.
        dest.writeInt(personId);
        dest.writeString(name);
        dest.writeString(job);
        dest.writeString(character);
        dest.writeString(profilePath);
    }

    public int getPersonId() {
        return personId;
    }

    public String getName() {
        return name;
    }

    public String getJob() {
        return job;
    }

    public String getCharacter() {
        return character;
    }

    public String getProfilePath() {
        return profilePath;
    }
}
