/*
 * Orders contacts by sort letter, with "#" after every letter, and breaks ties with the full
 * pinyin of the name.
 */
package com.evnelor.forestactivity.util;

import java.util.Comparator;

import com.evnelor.forestactivity.entity.SortModel;

/**
 * 通讯录排序：按首字母A-Z，#排在最后；同一字母按姓名拼音
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		if (other1 != other2) {
			// Reached only when exactly one side is "#"; that side sorts last.
			return other1 ? 1 : -1;
		}
		// Plain string order of the letters, so "W" comes before "Z".
		int c = o1.getSortLetters().compareTo(o2.getSortLetters());
		if (c != 0) {
			return c;
		}
		CharacterParser parser = CharacterParser.getInstance();
		// Pinyin is recomputed on every comparison; same-letter names sort by their full pinyin.
		return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
	}
}
