/*
 * Wraps a single search hot word; toString prints it for logging.
 */
package com.nortator.a.datas;

/**
 * 搜索热词
 */
public class QueryHotWordData {

	private String word;

	public QueryHotWordData() {
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	@Override
	public String toString() {
		return "QueryHotWordData [word=" + word + "]";
	}
}
