/*
 * Registers the "video" view type: it creates and disposes VideoContainerView instances, hands
 * their property writes and reads to one shared VideoPropertyMapper, and routes event-flag toggles
 * and commands to the view. The names returned by getBridgeObject are the same ones
 * invokeCustomMethod switches on, so adding a command needs both an array entry and a case.
 */
package com.evdavex.stable.video;

import android.content.pm.ActivityInfo;

import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.config.JsonMap;

/**
 * 视频播放组件入口。
 */
public class VideoComponent extends ViewComponent<VideoContainerView> {

  private static String[] commands = {"play", "pause", "stop", "seek", "requestFullScreen", "exitFullScreen"};
  /**
   * Built once per component, so every view of this type shares one mapper; getAccessor returns it
   * whatever node is passed.
   */
  private final VideoPropertyMapper propsHandler;

  public VideoComponent(RefererListener context) {
    super(context);
    propsHandler = new VideoPropertyMapper(context);
  }

  @Override
  public String getType() {
    return "video";
  }

  @Override
  public VideoContainerView createView(JsonMap props) {
    VideoContainerView view =new VideoContainerView(getHost());
    // The view is registered as a result listener on the host here and only release removes it, so
    // each created view must go through release to be unregistered.
    getHost().addResultListener(view);
    return view;
  }

  @Override
  public void release(VideoContainerView videoNode) {
    // Unregisters before destroy so the host stops delivering results to a view being torn down;
    // the base release runs last.
    getHost().removeResultListener(videoNode);
    videoNode.destroy();
    super.release(videoNode);
  }

  @Override
  public VideoPropertyMapper getAccessor(VideoContainerView elementNode) {
    return propsHandler;
  }

  @Override
  public final Object getBridgeObject() {
    return ViewUtils.createBindingSpec(commands, null);
  }

  @Override
  public void setCustomProperty(
      String name, VideoContainerView videoNode, String event, boolean value) {
    // The third argument is the event name; each known name switches that event's reporting flag
    // on the view, and any other name falls through to the base handling.
    switch (event) {
      case "ended":
        videoNode.setEndedEnabled(value);
        break;
      case "pause":
        videoNode.setPauseEnabled(value);
        break;
      case "error":
        videoNode.setErrorEnabled(value);
        break;
      case "play":
        videoNode.setPlayEnabled(value);
        break;
      case "loadedmetadata":
        videoNode.setMetadataEnabled(value);
        break;
      case "timeupdate":
        videoNode.setTimeUpdateEnabled(value);
        break;
      case "progress":
        videoNode.setProgressEnabled(value);
        break;
      case "waiting":
        videoNode.setWaitingEnabled(value);
        break;
      default:
        super.setCustomProperty(name, videoNode, event, value);
        break;
    }
  }

  @Override
  public Object invokeCustomMethod(
      VideoContainerView videoNode, String name, JsonMap args, CallbackHandle callback) {
    switch (name) {
      case "play":
        videoNode.startPlaying();
        break;
      case "pause":
        videoNode.setFullscreen(false);
        break;
      case "stop":
        videoNode.releasePlayer();
        break;
      case "seek":
        videoNode.seekTo(args.getInteger("position"));
        break;
      case "requestFullScreen":
        videoNode.showFullscreen(parseDirection(args));
        break;
      case "exitFullScreen":
        videoNode.hideDialog();
        break;
      default:
        break;
    }
    // Every command, including unknown names that reach the default branch, returns null.
    return null;
  }


  // 将旋转角度转换为屏幕方向
  private int parseDirection(JsonMap jsonMap){
    // A missing "direction" gives SCREEN_ORIENTATION_USER; 0, 90 and -90 map to portrait,
    // landscape and reverse landscape; any other value, such as 180, falls back to
    // VideoPlayerView.surfaceType.
    Integer value = jsonMap.getInteger("direction");
    if(value==null){
      return ActivityInfo.SCREEN_ORIENTATION_USER;
    }
    if(value==0){
      return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    }
    if(90==value){
      return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
    if(-90==value){
      return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }
    return VideoPlayerView.surfaceType;
  }
}
