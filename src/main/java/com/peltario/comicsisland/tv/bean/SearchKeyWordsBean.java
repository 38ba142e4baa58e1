/*
 * Holds an id, name, cover url, author, isfull and latest-part fields as Strings.
 */
package com.peltario.comicsisland.tv.bean;

public class SearchKeyWordsBean {
	
	public String id;
	public String name;
	public String coverurl;
	public String updateepisode;
	 public String author;
	 public String isfull;
	 public String lastpartname;

}
