/*
 * One album: its display name, its images, and a count that AlbumHelper raises with each image it
 * adds.
 */
package com.qualarel.smh.client.photosmanger.album;

import java.util.List;

/**
 * 专辑 
 *
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> images;
}
