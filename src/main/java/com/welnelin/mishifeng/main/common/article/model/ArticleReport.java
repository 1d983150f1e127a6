package com.welnelin.mishifeng.main.common.article.model;

import java.io.Serializable;

/**
 * One report the user filed on an article, as the report answer lists them. Its callers act on
 * the answer's status only, so no field is read.
 */
public class ArticleReport implements Serializable {
}
