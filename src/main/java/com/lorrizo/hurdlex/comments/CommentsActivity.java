package com.lorrizo.hurdlex.comments;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Holds the comment source types that CommentsAdapter indents as threads.
 */
public class CommentsActivity extends AppCompatActivity {
    public static final int WORDPRESS_JETPACK = 1;
    public static final int WORDPRESS_JSON = 2;
    public static final int WORDPRESS_REST = 3;
}
