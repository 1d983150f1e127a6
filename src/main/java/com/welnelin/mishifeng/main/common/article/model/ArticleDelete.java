package com.welnelin.mishifeng.main.common.article.model;

import java.io.Serializable;

/**
 * Answer of deleting an article. Its callers act on the answer's status only, so no field of the
 * data is read.
 */
public class ArticleDelete implements Serializable {
}
