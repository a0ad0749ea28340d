package com.solrevo.babyhero.utils;

import android.graphics.Bitmap;

/**
 * 图像碎片类，用于图像分割
 */
public class ImagePiece {
	// 用于记录图像切割后序号索引
	public int index = 0;
	// 每个图像碎片对应的位图
	public Bitmap bitmap = null;
}
