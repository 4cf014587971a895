package com.lanravio.service.main.post.helper;

/**
 * Helper of the post page. The page declares a field of this type and never sets or calls it,
 * so the class has no members.
 */
public class PostHelper {
}
