package com.evdavex.stable.video;

import android.net.Uri;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.ConfigContext;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.parse.BooleanParser;
import com.evdavex.stable.util2.StringUtils;

public class VideoPropertyMapper extends ComponentModule<VideoNode> {

  public VideoPropertyMapper(ConfigContext context) {
    super(context);
  }

  /**
   * The value is multiplied by 1000 before it is passed on, so 3 becomes 3000.
   */
  private void applyCurrentTime(VideoNode node, JsonMap value) {
    Integer ms = value.getInteger("currentTime");
    if (ms != null) {
      // Large inputs overflow int, because ms * 1000 is computed in int arithmetic.
      node.setCurrentTime(ms * 1000);
    }
  }

  private void applyInitialTime(VideoNode videoNode, JsonMap value) {
    Integer ms = value.getInteger("initial-time");
    if (ms != null) {
      // Same scaling as currentTime, so 2 becomes 2000.
      videoNode.setInitialTime(ms * 1000);
    }
  }

  private void applyLoop(VideoNode videoNode, JsonMap value) {
    // A value that does not parse as a boolean gives null and is ignored, so the previous setting
    // stays.
    Boolean loop = BooleanParser.parseBoolean(value.getRaw("loop"));
    if (loop != null) {
      videoNode.setLoop(loop);
    }
  }

  private void applyMuted(VideoNode videoNode, JsonMap value) {
    Boolean mute = BooleanParser.parseBoolean(value.getRaw("muted"));
    if (mute != null) {
      videoNode.setMuted(mute);
    }
  }

  private void applyPlaybackRate(VideoNode videoNode, JsonMap value) {
    Float rate = value.getFloat("playbackRate");
    if (rate != null) {
      videoNode.setPlaybackRate(rate);
    }
  }

  private void applyPoster(VideoNode videoNode, JsonMap jsonMap) {
    // Only a key that is present is acted on, and an empty or blank value passes null.
    if (jsonMap.containsKey("poster")) {
      String poster = jsonMap.getText("poster");
      if (!StringUtils.isEmpty(poster) && !ViewUtils.isBlank(poster)) {
        videoNode.setPoster(resolveUrl(poster));
      } else {
        videoNode.setPoster(null);
      }
    }
  }

  private void applySource(VideoNode videoNode, JsonMap jsonMap) {
    // An empty or blank src passes null, which the player view ignores.
    if (jsonMap.containsKey("src")) {
      String src = jsonMap.getText("src");
      if (!StringUtils.isEmpty(src) && !ViewUtils.isBlank(src)) {
        videoNode.setSource(resolveUrl(src));
      } else {
        videoNode.setSource(null);
      }
    }
  }

  private void applyAutoplay(VideoNode videoNode, JsonMap jsonMap) {
    Boolean autoplay = BooleanParser.parseBoolean(jsonMap.getRaw("autoplay"));
    if (autoplay != null) {
      videoNode.setAutoplay(autoplay);
    }
  }

  private void applyControls(VideoNode videoNode, JsonMap jsonMap) {
    Boolean controls = BooleanParser.parseBoolean(jsonMap.getRaw("controls"));
    if (controls != null) {
      videoNode.setControls(controls);
    }
  }

  /**
   * A relative url is resolved against the config's url resolver, and an absolute one is returned
   * as parsed.
   */
  private Uri resolveUrl(String url) {
    Uri source = Uri.parse(url);
    if (source.isRelative()) {
      return Uri.parse(getConfig().getUrlResolver().resolve(url));
    }
    return source;
  }

  protected void applyProperty(
      String property, JsonMap value, VideoNode videoNode) {
    switch (property) {
      case "src":
        applySource(videoNode, value);
        break;
      case "poster":
        applyPoster(videoNode, value);
        break;
      case "controls":
        applyControls(videoNode, value);
        break;
      case "autoplay":
        applyAutoplay(videoNode, value);
        break;
      case "loop":
        applyLoop(videoNode, value);
        break;
      case "muted":
        applyMuted(videoNode, value);
        break;
      case "playbackRate":
        applyPlaybackRate(videoNode, value);
        break;
      case "initial-time":
        applyInitialTime(videoNode, value);
        break;
      case "currentTime":
        applyCurrentTime(videoNode, value);
        break;
      default:
        break;
    }

  }

  @Override
  public void applyProperties(VideoNode videoNode, JsonMap props) {
    // Each key is handled by its own case in applyProperty, and unknown keys are ignored.
    for (String property : props.keySet()) {
      applyProperty(property, props, videoNode);
    }
  }

  @Override
  public Object invoke(VideoNode node, String property) {
    switch (property){
      case "duration":
        return getDuration(node);
      case "state":
        return getState(node);
      case "currentTime":
        return getCurrentTime(node);
      case "speed":
        return getSpeed(node);
      default:
        return super.invoke(node, property);
    }
  }

  private Object getSpeed(VideoNode node) {
    return node.getPlaybackRate();
  }

  private Object getCurrentTime(VideoNode node) {
    return node.getCurrentTime();
  }

  private Object getState(VideoNode node) {
    // An enum name such as PLAY is returned in lower case, as "play".
    return node.getState().name().toLowerCase();
  }

  private Object getDuration(VideoNode node) {
    return node.getDuration();
  }
}
