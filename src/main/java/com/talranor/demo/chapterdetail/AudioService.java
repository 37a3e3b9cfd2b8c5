package com.talranor.demo.chapterdetail;

/**
 * Named only by an unused field of ChapterDetailFragment (audioPlayer): nothing creates, starts
 * or calls it, so it has no members.
 */
public class AudioService {
}
