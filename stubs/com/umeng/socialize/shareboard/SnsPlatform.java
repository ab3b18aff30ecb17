/*
 * Stand-in for UMeng share's SnsPlatform (com.umeng.socialize.shareboard), written for this project:
 * the share board's entry handed to ShareBoardlistener; the app reads nothing from it.
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
