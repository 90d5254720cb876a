package com.example.apologize.excetekcall.Base;

/**
 * One repair row of the local repair table. pic, film and con hold 'V' when the item has its own
 * picture, film or description.
 */
public class Bean {
    public String id, pid, code, name, name_en, pic, pic_en, film, con, con_en;

    public Bean(String id, String pid, String code, String name, String name_en,
                String pic, String pic_en, String film, String con, String con_en) {
        this.id = id;
        this.pid = pid;
        this.code = code;
        this.name = name;
        this.name_en = name_en;
        this.pic = pic;
        this.pic_en = pic_en;
        this.film = film;
        this.con = con;
        this.con_en = con_en;
    }
}
