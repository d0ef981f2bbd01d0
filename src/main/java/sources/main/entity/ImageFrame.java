/*
 * Holds one image frame entry as public String fields that Gson maps to and from JSON keys.
 */
package sources.main.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import sources.main.global.SFObject;

public class ImageFrame extends SFObject {

	@Expose
	@SerializedName("ID")
	public String		ID;
	@Expose
	@SerializedName("Category")
	public String		Category;
	@Expose
	@SerializedName("Category_en")
	public String		Category_en;
	@Expose
	@SerializedName("Category_pt")
	public String		Category_pt;
	@Expose
	@SerializedName("Type")
	public String		Type;
	@Expose
	@SerializedName("Name")
	public String		Name;
	@Expose
	@SerializedName("Name_en")
	public String		Name_en;
	@Expose
	@SerializedName("Name_pt")
	public String		Name_pt;
	@Expose
	@SerializedName("LastModified")
	public String		LastModified;
	@Expose
	@SerializedName("Thumbnail")
	public String		Thumbnail;
	@Expose
	@SerializedName("Image")
	public String		Image;
	@Expose
	@SerializedName("Order")
	public String		Order;

	public String		isShowThumbnail;

}
