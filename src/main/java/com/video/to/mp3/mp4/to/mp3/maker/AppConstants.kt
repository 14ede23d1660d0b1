/*
 * Top-level compile-time Int codes and String keys used across the package, so callers compare
 * against one shared value instead of repeating literals.
 */
package com.video.to.mp3.mp4.to.mp3.maker

/**
 * The Int codes here run from 100 to 110 with no repeats, so a new code needs an unused value or
 * the two codes could not be told apart.
 */
const val RC_READ_WRITE = 100

const val EXTRA_VIDEO_PATH = "Video_path"

const val RC_TRIM = 101

const val RC_SELECT_AUDIO = 102

const val RC_READ_WRITE_EXTRACT_AUDIO = 103
const val RC_AUDIO_TRIM = 104

const val RC_READ_WRITE_MY_STUDIO = 105
const val RC_READ_WRITE_MEDIA_SELECT = 106
const val RC_READ_WRITE_MEDIA_SELECT_MERGE = 107
const val RC_READ_WRITE_RECORD = 108
const val RC_READ_WRITE_CREATE_VIDEO = 109
const val RC_READ_WRITE_RECORD_MIC = 110


/**
 * Each String value is compared exactly and case-sensitively, so editing one changes the key for
 * every user.
 */
const val EVENT_MERGE_VIDEO = "Merge_video"
const val EXTRA_DURATION = "Duration"
const val LIST_VIDEO = "list_video"
const val LIST_STATUS = "list_status"


const val EVENT_EXTRACT_AUDIO = "event_extract_audio"
const val EXTRA_AUDIO_URI = "audio_uri"
const val EXTRA_EXTRACT_AUDIO = "extract_audio"


const val START_APPLICATION = "Start_Application"
const val ACTION_CREATE_VIDEO = "action_create_video"
const val ACTION_CANCEL_MERGING = "action_merge_video"
const val SELECTED_AUDIO = "action_audio"
const val CURRENT_POSITION = "current_position"
const val CREATE_PICTURES_VIDEO = "create_picture_from_video"
const val VIDEO_CREATED = "video_created"
const val VIDEO_CREATE_FAILED = "video_created_failed"
const val AUDIO_CREATED = "audio_created"
const val AUDIO_EXTRACT_FAILED = "audio_extract_failed"
/**
 * Its value of 1 lies outside the 100–110 range above.
 */
const val SERVICE_REQUEST_ID = 1

const val EXTRA_RECORD_AUDIO = "extra_record_audio"
const val EXTRA_AUDIO_STUDIO = "extra_audio_studio"
const val EXTRA_MEDIA = "extra_media"
const val EXTRA_AUDIO_CUTTER = "extra_audio_cutter"
