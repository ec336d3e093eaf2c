package app.ids.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One promoted app from the config response ("id", "apiname", "apiimg", "apilink"). Parcelable,
 * because the splash screen hands the list on in an intent.
 */
public class AppData implements Parcelable {
    public String id;
    public String apiName;
    public String apiImg;
    public String apiLink;

    /**
     * Used when the fields are filled one by one through the setters.
     */
    public AppData() {
    }

    /**
     * The read order must match writeToParcel: id, name, image, link. Changing one order without
     * the other mixes up the fields.
     */
    protected AppData(Parcel in) {
        id = in.readString();
        apiName = in.readString();
        apiImg = in.readString();
        apiLink = in.readString();
    }

    public static final Creator<AppData> CREATOR = new Creator<AppData>() {
        @Override
        public AppData createFromParcel(Parcel in) {
            return new AppData(in);
        }

        @Override
        public AppData[] newArray(int size) {
            return new AppData[size];
        }
    };

    public void setId(String id) {
        this.id = id;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public void setApiImg(String apiImg) {
        this.apiImg = apiImg;
    }

    public void setApiLink(String apiLink) {
        this.apiLink = apiLink;
    }

    /** The app's name. */
    public String getTitle() {
        return apiName;
    }

    /** The logo's URL. */
    public String getImageUrl() {
        return apiImg;
    }

    /** The link that opens the app's store page. */
    public String getLink() {
        return apiLink;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order.
        dest.writeString(id);
        dest.writeString(apiName);
        dest.writeString(apiImg);
        dest.writeString(apiLink);
    }
}
