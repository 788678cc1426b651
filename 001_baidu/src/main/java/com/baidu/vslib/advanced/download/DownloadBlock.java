/*
 * Plain data holder for one block of a download: which download it belongs to (downloadId and
 * downloadPath), its index within that download (blockId), its start offset, its size and how many
 * of its bytes have been downloaded so far. It has only setters, getters and toString, with no
 * checks on the values.
 */
package com.baidu.vslib.advanced.download;

/**
 * 下载块信息对象
 */
public class DownloadBlock {
	/**
	 * 块id
	 */
	private long id;
	/**
	 * 下载文件的路径
	 */
	private String downloadPath;
	/**
	 * 下载id
	 */
	private long downloadId;
	/**
	 * 属于该下载块的id
	 */
	private int blockId;
	/**
	 * 该块大小
	 */
	private long blockSize;
	/**
	 * 该块已下载大小
	 */
	private long downloadedSize;
	/**
	 * 该块开始位置
	 */
	private long startPos;
    
    private boolean completed=false;

	public void setId(long id) {
		this.id = id;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public long getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}

	public int getBlockId() {
		return blockId;
	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public long getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(long blockSize) {
		this.blockSize = blockSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public long getStartPos() {
		return startPos;
	}

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	/**
	 * Prints every field except completed, under the label DRIBlock.
	 */
	@Override
	public String toString() {
		return "DRIBlock [id=" + id + ", downloadPath=" + downloadPath
				+ ", downloadId=" + downloadId + ", blockId=" + blockId
				+ ", blockSize=" + blockSize + ", downloadedSize="
				+ downloadedSize + ", startPos=" + startPos + "]";
	}
}
