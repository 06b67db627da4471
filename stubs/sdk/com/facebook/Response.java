// Stand-in for Facebook SDK 3.x Response: the result of a local sign-in or post.
package com.facebook;

public class Response {
}
