package com.evdavex.stable.video;

import android.content.pm.ActivityInfo;

import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.binding.ViewComponent;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.ConfigContext;
import com.evdavex.stable.config.JsonMap;

/**
 * 视频播放组件入口。
 */
public class VideoComponent extends ViewComponent<VideoNode> {

  /**
   * The command names sent to the bridge, and they must match the cases in invokeCustomMethod.
   */
  private static String[] commands = {"play", "pause", "stop", "seek", "requestFullScreen", "exitFullScreen"};
  private final VideoPropertyMapper propsHandler;

  public VideoComponent(ConfigContext context) {
    super(context);
    propsHandler = new VideoPropertyMapper(context);
  }

  @Override
  public String getName() {
    return "video";
  }

  @Override
  public VideoNode createView(JsonMap props) {
    VideoNode view =new VideoNode(getHost());
    // Every view registered here is unregistered in release before it is disposed.
    getHost().register(view);
    return view;
  }

  @Override
  public void release(VideoNode videoNode) {
    getHost().unregister(videoNode);
    videoNode.dispose();
    super.release(videoNode);
  }

  @Override
  public VideoPropertyMapper getPropsHandler(VideoNode elementNode) {
    return propsHandler;
  }

  @Override
  public final Object getBridgeObject() {
    return ViewUtils.toList(commands);
  }

  @Override
  public void setCustomProperty(
      String name, VideoNode videoNode, String event, boolean value) {
    // Turns listening for the named event on or off, and passes other event names to the
    // superclass.
    switch (event) {
      case "ended":
        videoNode.setEndedListening(value);
        break;
      case "pause":
        videoNode.setPauseListening(value);
        break;
      case "error":
        videoNode.setErrorListening(value);
        break;
      case "play":
        videoNode.setPlayListening(value);
        break;
      case "loadedmetadata":
        videoNode.setLoadedMetadataListening(value);
        break;
      case "timeupdate":
        videoNode.setTimeUpdateListening(value);
        break;
      case "progress":
        videoNode.setProgressListening(value);
        break;
      case "waiting":
        videoNode.setWaitingListening(value);
        break;
      default:
        super.setCustomProperty(name, videoNode, event, value);
        break;
    }
  }

  @Override
  public Object invokeCustomMethod(
      VideoNode videoNode, String name, JsonMap args, CallbackHandle callback) {
    switch (name) {
      case "play":
        videoNode.play();
        break;
      case "pause":
        // Pause is done by setting the paused state, not through a separate pause call.
        videoNode.setPaused(true);
        break;
      case "stop":
        videoNode.stop();
        break;
      case "seek":
        // An absent position gives null, and unboxing it to pass to seekTo throws a
        // NullPointerException.
        videoNode.seekTo(args.getInteger("position"));
        break;
      case "requestFullScreen":
        videoNode.requestFullScreen(parseDirection(args));
        break;
      case "exitFullScreen":
        videoNode.exitFullScreen();
        break;
      default:
        break;
    }
    // None of the commands returns a value.
    return null;
  }


  // 将旋转角度转换为屏幕方向
  private int parseDirection(JsonMap jsonMap){
    // Without a direction the user's orientation setting is used, and angles other than 0, 90 and
    // -90 fall back to the landscape default.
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
