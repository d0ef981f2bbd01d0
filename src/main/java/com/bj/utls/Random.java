/*
 * Draws integers from 0 to max - 1 without repeating until every one has been drawn, then starts a
 * new round. The list holds the numbers still left; nextInt removes a random entry and refills the
 * list once it is empty.
 */
package com.bj.utls;

import java.util.ArrayList;
import java.util.List;

/**
 * 随机数类,相同的数不再出现,直到都显示完毕 重新刷新
 */
public class Random {

	int max = 0;
	List<Integer> list = new ArrayList<Integer>();
	java.util.Random random = new java.util.Random();

	public Random(int max) {
		super();
		this.max = max;//最大生成数
	}

	public void refresh(int max) {
		this.max = max;//最大生成数
		refresh();
	}

	/**
	 * Appends without clearing, so calling it while numbers remain puts duplicates into the pool.
	 */
	public void refresh() {
		for (int i = 0; i < max; i++) {
			list.add(Integer.valueOf(i));
		}
	}
	
	/**
	 * max must be above 0, because an empty pool after refresh makes java.util.Random.nextInt(0)
	 * throw.
	 */
	public int nextInt() {
		if (list.size() == 0)
			refresh();
		int index = random.nextInt(list.size());
		int v = list.get(index);
		list.remove(index);
		return v;
	}

	public static void main(String[] args) {
		Random random = new Random(10);
		for (int i = 0; i < 22; i++) {
			System.out.println("i = " + i + " " + random.nextInt());
		}
	}

}
