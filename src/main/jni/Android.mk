LOCAL_PATH := $(call my-dir)

include $(CLEAR_VARS)
LOCAL_MODULE := TranferYUV
LOCAL_SRC_FILES := TranferYUV.c
include $(BUILD_SHARED_LIBRARY)
