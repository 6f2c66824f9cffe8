/*
 * Holds one video's fields through plain getters and setters, and passes them between activities
 * as a Parcelable. writeToParcel and the private Parcel constructor move the fields in one fixed
 * order, and CREATOR rebuilds items with that constructor. Because of this, the player can read
 * the list with getParcelableArrayListExtra.
 */
package javaBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of a module list. videoStatus: 0 downloaded, 1 downloading, 2 not downloaded.
 * Parcelable, so that the list can be handed to the player.
 */
public class DataItem implements Parcelable {
	private String name;
	private String pic;
	private String url;
	private String type;
	private String api;
	private String txurl;
	private String note;
	private String key;
	private int lockday;
	private String target;
	private String downloadUrl;
	private int videoStatus;

	public DataItem() {
	}

	/**
	 * The fields are read in exactly the order writeToParcel writes them. A field added or moved
	 * in only one of the two shifts every later value; for example, a string would be read where
	 * lockday's int was written.
	 */
	private DataItem(Parcel in) {
		name = in.readString();
		pic = in.readString();
		url = in.readString();
		type = in.readString();
		api = in.readString();
		txurl = in.readString();
		note = in.readString();
		key = in.readString();
		lockday = in.readInt();
		target = in.readString();
		downloadUrl = in.readString();
		videoStatus = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(pic);
		out.writeString(url);
		out.writeString(type);
		out.writeString(api);
		out.writeString(txurl);
		out.writeString(note);
		out.writeString(key);
		out.writeInt(lockday);
		out.writeString(target);
		out.writeString(downloadUrl);
		out.writeInt(videoStatus);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel looks up this static field by name to rebuild items. newArray serves typed arrays of
	 * items.
	 */
	public static final Parcelable.Creator<DataItem> CREATOR = new Parcelable.Creator<DataItem>() {
		@Override
		public DataItem createFromParcel(Parcel in) {
			return new DataItem(in);
		}

		@Override
		public DataItem[] newArray(int size) {
			return new DataItem[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public void setTxurl(String txurl) {
		this.txurl = txurl;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getLockday() {
		return lockday;
	}

	public void setLockday(int lockday) {
		this.lockday = lockday;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getVideoStatus() {
		return videoStatus;
	}

	public void setVideoStatus(int videoStatus) {
		this.videoStatus = videoStatus;
	}
}
