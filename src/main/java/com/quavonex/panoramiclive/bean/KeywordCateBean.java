/*
 * Describes a keyword category: an id and a name, plus the keyword tags listed under it. Both
 * levels expose getters only.
 */
package com.quavonex.panoramiclive.bean;

import java.util.List;

/**
 * 关键词分类：分类名和其下的关键词标签
 */
public class KeywordCateBean {
    private String id;
    private String name;
    private List<Keywords> keywords;

    public String getId() { return id; }
    public String getName() { return name; }
    public List<Keywords> getKeywords() { return keywords; }

    /**
     * 关键词：type 决定打开的列表（0视频 1直播 2攻略 3景区），valueId 为其资源id集合
     */
    public static class Keywords {
        private String id;
        private String name;
        private int type;
        /**
         * One keyword can point to several resource ids. Its type uses the same 0 to 3 coding as
         * SearchResultBean.resourceType.
         */
        private List<String> valueId;

        public String getId() { return id; }
        public String getName() { return name; }
        public int getType() { return type; }
        public List<String> getValueId() { return valueId; }
    }
}
