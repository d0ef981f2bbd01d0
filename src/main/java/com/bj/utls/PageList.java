/*
 * Holds one page of rows as a list, together with its paging state: current page, page size, total
 * row count, the derived page count, and a window of page numbers (start to end) around the
 * current page with header and footer flags. The constructors that take paging values call
 * initialize, which clamps the inputs, works out the page count and then computes the window
 * through setPageBarcodeLength. The plain setters recompute nothing, so initialize must be called
 * again after changing the current page, size or total.
 */
package com.bj.utls;

import java.util.ArrayList;
import java.util.Collection;

public class PageList extends ArrayList {

	public int currentPage ;
	public int pageSize ;
	public long totalRowCount ;
	
	/**
	 * Width of the page-number window.
	 */
	public int pageBarcodeLength = 10;//页码数
	public int start = 0;//开始页码 
	public int end = 0;//结束页码
	public boolean header = true ;//首页标记
	public boolean footer = true ;//结束页标记
	public int pageCount = 0 ;//计算总页数
	
	public PageList() {
		super();
	}

	
	public PageList(int capacity) {
		super(capacity);
	}

	public PageList(Collection c) {
		super(c);
	}

	public PageList(Collection c,int currentPage, int pageSize, long totalRowCount){
		super(c);
		this.currentPage = currentPage;
		this.pageSize = pageSize;
		this.totalRowCount = totalRowCount;
		initialize();
	}
	
	/**
	 * 构造方法.
	 * 
	 * @param c 当前页的内容
	 * @param currentPageIndex 当前页索引
	 * @param pageSize 每页记录数
	 * @param totalRowCount 总行数
	 * @param pageBarcodeLength 页码长度
	 */
	public PageList(Collection c, int currentPageIndex, int pageSize, long totalRowCount, int pageBarcodeLength){
		super(c);
		this.pageBarcodeLength = pageBarcodeLength;
		this.currentPage = currentPageIndex;
		this.pageSize = pageSize;
		this.totalRowCount = totalRowCount;
		initialize();
	}
	
	public PageList(int currentPage, int pageSize, long totalRowCount){
		this.currentPage = currentPage;
		this.pageSize = pageSize;
		this.totalRowCount = totalRowCount;
		initialize();
	}
	
	/**
	 * 计算总页数和页码条
	 * */
	public void initialize(){
		if(currentPage < 1){
			currentPage = 1;
		}
		if(pageSize < 1){
			pageSize = 1;
		}
		
		// With no rows there is still one page, and the current page is forced to 1.
		if(totalRowCount < 1){
			currentPage = 1;
			pageCount = 1;
		}else{
			// Ceiling division: 95 rows at 20 per page gives (95 + 19) / 20 = 5 pages.
			int count = (int)((totalRowCount +pageSize - 1)/pageSize);//计算总页数
			setPageCount(count);
		}
		
		// The window reads pageCount, so it is computed only after the page count is set.
		setPageBarcodeLength(pageBarcodeLength);
	}
	
	/**
	 * On or past the last page this returns pageCount rather than going beyond it.
	 */
	public int getNextPage(){
		if(currentPage >= pageCount){
			return pageCount;
		}else {
			return currentPage+1 ;
		}
	}
	
	public int getPreviousPage(){
		if(currentPage <= 1){
			return 1;
		}else {
			return currentPage-1 ;
		}
	}
	
	/**
	 * Clamps a requested page into the valid range without needing an instance; pageSize must not
	 * be 0. With no rows tPages is 0, so any page of 1 or more returns 0.
	 */
	public static int validate(int page,int pageSize,long totalRowCount) {
		if (page < 1) {
			page = 1;
		} else {
			int tPages = (int) ((totalRowCount + pageSize - 1) / pageSize);
			if (page > tPages) {
				page = tPages;
			}
		}
		return page;
	}
	
	/**
	 * Example with bar length 10, current page 8 and 20 pages: half is 5, giving pages 3 to 13;
	 * header is true, footer true.
	 */
	public void setPageBarcodeLength(int pageBarcodeLength) {
		/**
		 * 以当前页为中心计算页码条的开始页码、结束页码,以及首页、结束页标记
		 * */
		this.pageBarcodeLength = pageBarcodeLength;
		int current = getCurrentPage();
		//当前页码
		int pageCount = getPageCount();
		//总页数
		int halfLength = this.pageBarcodeLength / 2;//页码一半
		int start = current - halfLength;//开始页码
		int end = current + (this.pageBarcodeLength - halfLength);//结束页码
		// Near the start the window is pinned to page 1 and spans length + 1 pages, e.g. current
		// 2, length 10 and 30 pages give 1 to 11.
		if (start <= 1) {
			end = this.pageBarcodeLength + 1;
			if (end >= pageCount)
				end = pageCount;
			start = 1;
		}
		// Near the end the window is pinned to the last page, e.g. current 19 and 20 pages give 10
		// to 20. With fewer pages than the window, such as 4, start clamps to 1 and the window is
		// 1 to 4.
		if (end >= pageCount) {
			start = pageCount - this.pageBarcodeLength;
			end = pageCount;
			if (start < 1)
				start = 1;
		}
		// header means page 1 lies outside the window, and footer means the last page does.
		this.header = start > 1;
		this.footer = end >= pageCount ? false : true;
		this.start = start;
		this.end = end;
	}
	
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
	public int getPageCount(){
		return pageCount;
	}
	
	
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	public int getCurrentPage(){
		return currentPage;
	}
	
	public int getPageSize() {
		return pageSize;
	}
	
	public void setPagesize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	public void setTotalRowCount(long totalRowCount) {
		this.totalRowCount = totalRowCount;
	}
	
	public long getTotalRowCount(){
		return totalRowCount;
	}
	
	public boolean getHeader() {
		return this.header;
	}
	
	public void setHeader(boolean header) {
		this.header = header;
	}
	
	public boolean getFooter(){
		return this.footer;
	}
	
	public void setFooter(boolean footer) {
		this.footer = footer;
	}
	
	public int getStart() {
		return start;
	}
	
	public void setStart(int start) {
		this.start = start;
	}
	
	public int getEnd() {
		return end;
	}
	
	public void setEnd(int end) {
		this.end = end;
	}
}
