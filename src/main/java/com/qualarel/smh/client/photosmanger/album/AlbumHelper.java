/*
 * Scans the external media store into albums. loadImages first maps each original image id to its
 * thumbnail path. It then walks every image row, drops rows with no usable size or with bounds
 * that cannot be decoded, and groups the rest into ImageBucket objects keyed by bucket id,
 * attaching the thumbnail path found for each image id. getBuckets runs that scan on demand and
 * returns the buckets in a fresh list; init must supply a context first, because both queries go
 * through its content resolver.
 */
package com.qualarel.smh.client.photosmanger.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumHelper
{
	final String tag = getClass().getSimpleName();
	Context context;
	ContentResolver resolver;

	// 缩略图列表
	HashMap<String, String> thumbnailPaths = new HashMap<String, String>();
	List<HashMap<String, String>> thumbnailRows = new ArrayList<HashMap<String, String>>();

	// 专辑列表
	HashMap<String, ImageBucket> bucketMap = new HashMap<String, ImageBucket>();
	/**
	 * Set once a full scan finishes; getBuckets rescans only while this is false or when a refresh
	 * is requested.
	 */
	boolean loaded = false;

	private static AlbumHelper instance;

	private AlbumHelper()
	{
	}

	public static AlbumHelper getInstance()
	{
		instance = new AlbumHelper();
		return instance;
	}

	public void init(Context context)
	{
		this.context = context;
		resolver = context.getContentResolver();
	}

	/**
	 * 查询缩略图
	 */
	private void loadThumbnails()
	{
		String[] projection =
		{ "", "", "" };
		Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		readThumbnails(cursor);
		if (cursor != null)
			cursor.close();
	}

	/**
	 * 读取缩略图路径，按原图id保存
	 */
	private void readThumbnails(Cursor cursor)
	{
		if (cursor != null && cursor.moveToFirst())
		{
			int thumbnail_with_id = cursor.getColumnIndex("");
			int image_id = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int dataIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			do
			{
				int _id = cursor.getInt(thumbnail_with_id);
				int imageId = cursor.getInt(image_id);
				String data = cursor.getString(dataIndex);
				// Adding "" turns the int id into a string key, matching the string ids that
				// loadImages reads with getString when it looks thumbnails up.
				thumbnailPaths.put(imageId + "", data);
			} while (cursor.moveToNext());
		}
	}

	// 得到手机里面所有图片的list
	void loadImages()
	{
		long t1 = System.currentTimeMillis();
		// Clearing first makes a refresh rebuild every bucket from scratch instead of adding the
		// same images again to the previous counts.
		bucketMap.clear();
		loadThumbnails();
		String[] projection =
		{ "", "", "", "", "", "", "", "" };
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cursor != null && cursor.moveToFirst())
		{
			int _idIndex = cursor.getColumnIndexOrThrow("");
			int display_nameIndex = cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME);
			int dataIndex = cursor.getColumnIndexOrThrow(Media.DATA);
			int titleIndex = cursor.getColumnIndexOrThrow(Media.TITLE);
			int sizeIndex = cursor.getColumnIndexOrThrow(Media.SIZE);
			int bucket_display_nameIndex = cursor.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
			int bucketIdIndex = cursor.getColumnIndexOrThrow(Media.BUCKET_ID);
			int picasaIdIndex = cursor.getColumnIndexOrThrow(Media.PICASA_ID);

			int count = cursor.getCount();

			do
			{
				String image_id = cursor.getString(_idIndex);
				String image_name = cursor.getString(display_nameIndex);
				String path = cursor.getString(dataIndex);
				String title = cursor.getString(titleIndex);
				String size = cursor.getString(sizeIndex);
				String bucketName = cursor.getString(bucket_display_nameIndex);
				String bucketId = cursor.getString(bucketIdIndex);
				String picasaId = cursor.getString(picasaIdIndex);

				// Rows whose size reads as "0" or as the text "null" are dropped here, and a null
				// size or an undecodable file is dropped below; inside a do-while, continue jumps
				// to the moveToNext condition, so a skipped row just advances the cursor.
				if ("0".equals(size) || "null".equals(size))
					continue;

				if (size == null || isBrokenImage(path))
					continue;

				// 创建专辑列表
				ImageBucket bucket = bucketMap.get(bucketId);
				// The first image seen for a bucket id creates the bucket with its display name,
				// and later images with that id only join it, so after the scan each bucket's
				// count equals its images.size().
				if (bucket == null)
				{
					bucket = new ImageBucket();
					bucketMap.put(bucketId, bucket);
					bucket.images = new ArrayList<ImageItem>();
					bucket.bucketName = bucketName;
				}
				bucket.count++;

				ImageItem imageItem = new ImageItem();
				imageItem.name = image_id;
				imageItem.path = path;

				// Null when the thumbnail query returned no row for this image id.
				imageItem.thumbnail = thumbnailPaths.get(image_id);
				bucket.images.add(imageItem);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
	

		for (Map.Entry<String, ImageBucket> entry : bucketMap.entrySet())
		{
			ImageBucket bucket = (ImageBucket) entry.getValue();

			for (int i = 0; i < bucket.images.size(); i++)
			{
				ImageItem image = (ImageItem) bucket.images.get(i);

			}
		}

		loaded = true;
		long t2 = System.currentTimeMillis();
	}



	/**
	 * 得到图片集
	 * 
	 * @param refresh
	 *            是否刷新
	 */
	public List<ImageBucket> getBuckets(boolean refresh)
	{
		// The second clause reduces to !loaded: without a refresh, the scan runs only the first
		// time.
		if (refresh || (!refresh && !loaded))
			loadImages();

		// The list follows HashMap iteration over bucket ids, which is unsorted and may differ
		// between scans; the same ImageBucket objects are handed out, not copies.
		List<ImageBucket> tmpList = new ArrayList<ImageBucket>();
		Iterator<Map.Entry<String, ImageBucket>> itr = bucketMap.entrySet().iterator();
		while (itr.hasNext())
		{
			Map.Entry<String, ImageBucket> entry = itr.next();
			tmpList.add(entry.getValue());
		}

		return tmpList;
	}

	public boolean isBrokenImage(String filePath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads the header without allocating pixels; when the file is
		// missing or cannot be decoded, the out dimensions stay non-positive and the image counts
		// as broken.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		return options.outHeight <= 0 || options.outWidth <= 0;
	}
}
