/*
 * Concrete BaseJsonBean subtype whose type argument is a Paging wrapper around a list of Comment.
 */
package me.pritenia.jichusell.bean.jsonbean;

import java.util.List;

import me.pritenia.jichusell.bean.Comment;
import me.pritenia.jichusell.bean.Paging;

public class CommentListJson extends BaseJsonBean<Paging<List<Comment>>> {

	private static final long serialVersionUID = -5968091957095071713L;
}
