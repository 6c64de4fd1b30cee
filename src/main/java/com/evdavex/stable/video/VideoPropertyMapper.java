/*
 * Translates JSON property maps into calls on a VideoContainerView and answers property reads from
 * it. write walks every key of the incoming map and dispatches each to a helper that reads its own
 * key back out of the same map; unknown keys are ignored. Time values are multiplied by 1000
 * before being set, URL values are resolved through the host when relative, and reads of duration,
 * state, currentTime and speed come from the view while other names go to the base class.
 */
package com.evdavex.stable.video;

import android.net.Uri;

import com.evdavex.stable.binding.ComponentModule;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.parse.BooleanParser;
import com.evdavex.stable.util2.StringUtils;

public class VideoPropertyMapper extends ComponentModule<VideoContainerView> {

  public VideoPropertyMapper(RefererListener context) {
    super(context);
  }

  private void applyCurrentTime(VideoContainerView node, JsonMap value) {
    // The number is multiplied by 1000, so 5 becomes 5000; values above 2147483 overflow int and
    // wrap.
    Integer ms = value.getInteger("currentTime");
    if (ms != null) {
      node.setCurrentTime(ms * 1000);
    }
  }

  private void applyInitialTime(VideoContainerView videoNode, JsonMap value) {
    // Same scaling as currentTime: 3 becomes 3000.
    Integer ms = value.getInteger("initial-time");
    if (ms != null) {
      videoNode.setInitialTime(ms * 1000);
    }
  }

  private void applyLoop(VideoContainerView videoNode, JsonMap value) {
    // When the parser yields null the loop setting is left unchanged; muted, autoplay and controls
    // follow the same rule.
    Boolean loop = BooleanParser.parseBoolean(value.getRaw("loop"));
    if (loop != null) {
      videoNode.setLoop(loop);
    }
  }

  private void applyMuted(VideoContainerView videoNode, JsonMap value) {
    Boolean mute = BooleanParser.parseBoolean(value.getRaw("muted"));
    if (mute != null) {
      videoNode.setMuted(mute);
    }
  }

  private void applyPlaybackRate(VideoContainerView videoNode, JsonMap value) {
    Float rate = value.getFloat("playbackRate");
    if (rate != null) {
      videoNode.setPlaybackRate(rate);
    }
  }

  private void applyPoster(VideoContainerView videoNode, JsonMap jsonMap) {
    // An absent key changes nothing; a present but empty or whitespace-only value calls
    // setPoster(null) instead of being resolved.
    if (jsonMap.containsKey("poster")) {
      String poster = jsonMap.getText("poster");
      if (!StringUtils.isEmpty(poster) && !StringUtils.isBlank(poster)) {
        videoNode.setPoster(resolveUrl(poster));
      } else {
        videoNode.setPoster(null);
      }
    }
  }

  private void applySource(VideoContainerView videoNode, JsonMap jsonMap) {
    // Same rule as the poster: a blank src is passed on as null, a non-blank one is resolved
    // first.
    if (jsonMap.containsKey("src")) {
      String src = jsonMap.getText("src");
      if (!StringUtils.isEmpty(src) && !StringUtils.isBlank(src)) {
        videoNode.setSource(resolveUrl(src));
      } else {
        videoNode.setSource(null);
      }
    }
  }

  private void applyAutoplay(VideoContainerView videoNode, JsonMap jsonMap) {
    Boolean autoplay = BooleanParser.parseBoolean(jsonMap.getRaw("autoplay"));
    if (autoplay != null) {
      videoNode.setAutoplay(autoplay);
    }
  }

  private void applyControls(VideoContainerView videoNode, JsonMap jsonMap) {
    Boolean controls = BooleanParser.parseBoolean(jsonMap.getRaw("controls"));
    if (controls != null) {
      videoNode.setControlsVisible(controls);
    }
  }

  private Uri resolveUrl(String url) {
    // Only a relative URI, one without a scheme, goes through the host resolver, whose string
    // result is parsed again; an absolute one is returned as parsed.
    Uri source = Uri.parse(url);
    if (source.isRelative()) {
      return Uri.parse(getHost().getResolver().resolve(url));
    }
    return source;
  }

  protected void applyProperty(
      String property, JsonMap value, VideoContainerView videoNode) {
    // Each case reads only its own key from value, which is why write can pass the whole map for
    // every key.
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
  public void write(VideoContainerView videoNode, JsonMap props) {
    // Setter calls follow keySet order, so src may be applied before or after autoplay depending
    // on that order.
    for (String property : props.keySet()) {
      applyProperty(property, props, videoNode);
    }
  }

  @Override
  public Object read(VideoContainerView node, String property) {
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
        return super.read(node, property);
    }
  }

  private Object getSpeed(VideoContainerView node) {
    return node.getSpeed();
  }

  private Object getCurrentTime(VideoContainerView node) {
    return node.getCurrentPosition();
  }

  private Object getState(VideoContainerView node) {
    // The enum constant name is lowercased, so PAUSE is read as "pause".
    return node.getState().name().toLowerCase();
  }

  private Object getDuration(VideoContainerView node) {
    return node.getDuration();
  }
}
