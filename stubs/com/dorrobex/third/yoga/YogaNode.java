package com.dorrobex.third.yoga;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside Yoga layout library (no pure-Java build is served): a node of a flex
 * layout tree. It keeps the style the program sets and computes a real flexbox layout in
 * calculateLayout: direction (with reverse), justify-content, align-items/self/content, wrap,
 * grow/shrink/basis, margin (auto margins too), padding, border, width/height in points or percent
 * with min/max, relative and absolute position, and display none. Sizes are border-box. Left to
 * right only; baseline alignment is laid out as flex-start and aspect ratio is not supported.
 */
public class YogaNode {

  private static int sGeneration;

  private YogaFlexDirection flexDirection = YogaFlexDirection.COLUMN;
  private YogaJustify justifyContent = YogaJustify.FLEX_START;
  private YogaAlign alignItems = YogaAlign.STRETCH;
  private YogaAlign alignSelf = YogaAlign.AUTO;
  private YogaAlign alignContent = YogaAlign.FLEX_START;
  private YogaWrap wrap = YogaWrap.NO_WRAP;
  private YogaDisplay display = YogaDisplay.FLEX;
  private YogaOverflow overflow = YogaOverflow.VISIBLE;
  private YogaPositionType positionType = YogaPositionType.RELATIVE;
  private float flexGrow;
  private float flexShrink;
  private YogaValue flexBasis = YogaValue.AUTO;
  private YogaValue width = YogaValue.AUTO;
  private YogaValue height = YogaValue.AUTO;
  private YogaValue minWidth = YogaValue.UNDEFINED;
  private YogaValue minHeight = YogaValue.UNDEFINED;
  private YogaValue maxWidth = YogaValue.UNDEFINED;
  private YogaValue maxHeight = YogaValue.UNDEFINED;
  private final YogaValue[] margin = newEdges();
  private final YogaValue[] padding = newEdges();
  private final YogaValue[] border = newEdges();
  private final YogaValue[] position = newEdges();

  private YogaNode owner;
  private final List<YogaNode> children = new ArrayList<YogaNode>();
  private Object data;
  private YogaMeasureFunction measureFunction;
  private boolean dirty = true;

  private float layoutX;
  private float layoutY;
  private float layoutWidth;
  private float layoutHeight;
  private final float[] layoutBorder = new float[4];

  // per-pass scratch values
  private float computedBasis;
  private float mainSize;
  private float crossSize;
  private int cacheGeneration = -1;
  private float cacheW, cacheH, cacheOwnerW, cacheOwnerH;
  private YogaMeasureMode cacheWMode, cacheHMode;
  private float cacheResultW, cacheResultH;

  public YogaNode() {
  }

  private static YogaValue[] newEdges() {
    YogaValue[] edges = new YogaValue[YogaEdge.values().length];
    for (int i = 0; i < edges.length; i++) {
      edges[i] = YogaValue.UNDEFINED;
    }
    return edges;
  }

  // ---------------------------------------------------------------- tree

  public int getChildCount() {
    return children.size();
  }

  public YogaNode getChildAt(int i) {
    return children.get(i);
  }

  /**
   * Adding a child to a node that has a measure function is accepted in this stub, unlike Yoga,
   * which refuses it; here the measure function is then ignored by layout until the node has no
   * children again.
   */
  public void addChildAt(YogaNode child, int i) {
    if (child.owner != null) {
      throw new IllegalStateException("Child already has a parent, it must be removed first.");
    }
    children.add(i, child);
    child.owner = this;
    dirty();
  }

  public YogaNode removeChildAt(int i) {
    YogaNode child = children.remove(i);
    child.owner = null;
    dirty();
    return child;
  }

  public int indexOf(YogaNode child) {
    return children.indexOf(child);
  }

  public YogaNode getOwner() {
    return owner;
  }

  public void setData(Object data) {
    this.data = data;
  }

  public Object getData() {
    return data;
  }

  /**
   * A node that already has children may be given a measure function in this stub, unlike Yoga,
   * which rejects setting one on a node with children.
   */
  public void setMeasureFunction(YogaMeasureFunction measureFunction) {
    this.measureFunction = measureFunction;
    dirty();
  }

  /**
   * Any node may be marked dirty in this stub, unlike Yoga, which only allows it on a leaf node
   * that has a measure function.
   */
  public void dirty() {
    dirty = true;
    if (owner != null && !owner.dirty) {
      owner.dirty();
    }
  }

  // ---------------------------------------------------------------- style

  public void setFlexDirection(YogaFlexDirection v) { flexDirection = v; dirty(); }
  public void setJustifyContent(YogaJustify v) { justifyContent = v; dirty(); }
  public void setAlignItems(YogaAlign v) { alignItems = v; dirty(); }
  public void setAlignSelf(YogaAlign v) { alignSelf = v; dirty(); }
  public void setAlignContent(YogaAlign v) { alignContent = v; dirty(); }
  public void setWrap(YogaWrap v) { wrap = v; dirty(); }
  public void setDisplay(YogaDisplay v) { display = v; dirty(); }
  public void setOverflow(YogaOverflow v) { overflow = v; dirty(); }
  public YogaPositionType getPositionType() { return positionType; }
  public void setPositionType(YogaPositionType v) { positionType = v; dirty(); }

  public void setFlexGrow(float v) { flexGrow = v; dirty(); }
  public void setFlexShrink(float v) { flexShrink = v; dirty(); }

  public YogaValue getFlexBasis() { return flexBasis; }
  public void setFlexBasis(float v) { flexBasis = point(v); dirty(); }
  public void setFlexBasisPercent(float v) { flexBasis = percent(v); dirty(); }
  public void setFlexBasisAuto() { flexBasis = YogaValue.AUTO; dirty(); }

  public YogaValue getWidth() { return width; }
  public void setWidth(float v) { width = point(v); dirty(); }
  public void setWidthPercent(float v) { width = percent(v); dirty(); }
  public void setWidthAuto() { width = YogaValue.AUTO; dirty(); }
  public YogaValue getHeight() { return height; }
  public void setHeight(float v) { height = point(v); dirty(); }
  public void setHeightPercent(float v) { height = percent(v); dirty(); }
  public void setHeightAuto() { height = YogaValue.AUTO; dirty(); }

  public YogaValue getMinWidth() { return minWidth; }
  public void setMinWidth(float v) { minWidth = point(v); dirty(); }
  public void setMinWidthPercent(float v) { minWidth = percent(v); dirty(); }
  public YogaValue getMinHeight() { return minHeight; }
  public void setMinHeight(float v) { minHeight = point(v); dirty(); }
  public void setMinHeightPercent(float v) { minHeight = percent(v); dirty(); }
  public YogaValue getMaxWidth() { return maxWidth; }
  public void setMaxWidth(float v) { maxWidth = point(v); dirty(); }
  public void setMaxWidthPercent(float v) { maxWidth = percent(v); dirty(); }
  public YogaValue getMaxHeight() { return maxHeight; }
  public void setMaxHeight(float v) { maxHeight = point(v); dirty(); }
  public void setMaxHeightPercent(float v) { maxHeight = percent(v); dirty(); }

  public void setMargin(YogaEdge edge, float v) { margin[edge.intValue()] = point(v); dirty(); }
  public void setMarginPercent(YogaEdge edge, float v) { margin[edge.intValue()] = percent(v); dirty(); }
  public void setMarginAuto(YogaEdge edge) { margin[edge.intValue()] = YogaValue.AUTO; dirty(); }
  public void setPadding(YogaEdge edge, float v) { padding[edge.intValue()] = point(v); dirty(); }
  public void setPaddingPercent(YogaEdge edge, float v) { padding[edge.intValue()] = percent(v); dirty(); }
  public void setBorder(YogaEdge edge, float v) { border[edge.intValue()] = point(v); dirty(); }
  public void setPosition(YogaEdge edge, float v) { position[edge.intValue()] = point(v); dirty(); }
  public void setPositionPercent(YogaEdge edge, float v) { position[edge.intValue()] = percent(v); dirty(); }

  private static YogaValue point(float v) {
    return Float.isNaN(v) ? YogaValue.UNDEFINED : new YogaValue(v, YogaUnit.POINT);
  }

  private static YogaValue percent(float v) {
    return Float.isNaN(v) ? YogaValue.UNDEFINED : new YogaValue(v, YogaUnit.PERCENT);
  }

  // ---------------------------------------------------------------- results

  public float getLayoutX() { return layoutX; }
  public float getLayoutY() { return layoutY; }
  public float getLayoutWidth() { return layoutWidth; }
  public float getLayoutHeight() { return layoutHeight; }
  public float getLayoutBorder(YogaEdge edge) { return layoutEdge(layoutBorder, edge); }

  private static float layoutEdge(float[] values, YogaEdge edge) {
    switch (edge) {
      case LEFT: case START: return values[0];
      case TOP: return values[1];
      case RIGHT: case END: return values[2];
      case BOTTOM: return values[3];
      default: throw new IllegalArgumentException("Cannot get layout value of multi-edge shorthands");
    }
  }

  // ---------------------------------------------------------------- layout

  /**
   * Lays out this node as the root in the given size; an undefined (NaN) side takes the style
   * size, else the content size.
   */
  public void calculateLayout(float width, float height) {
    // Bumping the generation voids the cache of every node, so each call lays out and re-measures
    // the whole tree even where nothing is dirty; Yoga instead keeps the results of clean nodes
    // from earlier calls and skips them.
    sGeneration++;
    float[] m = edges(margin, width);
    float w = resolve(this.width, width);
    YogaMeasureMode wMode;
    if (!Float.isNaN(w)) {
      wMode = YogaMeasureMode.EXACTLY;
    } else if (!Float.isNaN(width)) {
      w = width - m[0] - m[2];
      wMode = YogaMeasureMode.EXACTLY;
    } else {
      w = resolve(maxWidth, width);
      wMode = Float.isNaN(w) ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.AT_MOST;
    }
    float h = resolve(this.height, height);
    YogaMeasureMode hMode;
    if (!Float.isNaN(h)) {
      hMode = YogaMeasureMode.EXACTLY;
    } else if (!Float.isNaN(height)) {
      h = height - m[1] - m[3];
      hMode = YogaMeasureMode.EXACTLY;
    } else {
      h = resolve(maxHeight, height);
      hMode = Float.isNaN(h) ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.AT_MOST;
    }
    if (wMode == YogaMeasureMode.EXACTLY) {
      w = clamp(w, minWidth, maxWidth, width);
    }
    if (hMode == YogaMeasureMode.EXACTLY) {
      h = clamp(h, minHeight, maxHeight, height);
    }
    // Sizes and positions are left fractional in this stub, unlike Yoga, which by default rounds
    // the finished layout to the pixel grid.
    layout(this, w, wMode, h, hMode, width, height, true);
    layoutX = m[0];
    layoutY = m[1];
  }

  private static void copy(float[] from, float[] to) {
    System.arraycopy(from, 0, to, 0, 4);
  }

  private static float resolve(YogaValue v, float base) {
    if (v.unit == YogaUnit.POINT) {
      return v.value;
    }
    if (v.unit == YogaUnit.PERCENT) {
      return Float.isNaN(base) ? Float.NaN : v.value * base / 100f;
    }
    return Float.NaN;
  }

  private static YogaValue edge(YogaValue[] values, int physical) {
    YogaValue v = values[physical];
    if (v.unit != YogaUnit.UNDEFINED) {
      return v;
    }
    // A set left or right edge takes precedence over start or end in this stub, while Yoga lets a
    // set start or end win over left or right on the row axis when both are given.
    if (physical == 0 || physical == 2) {
      v = values[physical == 0 ? YogaEdge.START.intValue() : YogaEdge.END.intValue()];
      if (v.unit != YogaUnit.UNDEFINED) {
        return v;
      }
      v = values[YogaEdge.HORIZONTAL.intValue()];
    } else {
      v = values[YogaEdge.VERTICAL.intValue()];
    }
    if (v.unit != YogaUnit.UNDEFINED) {
      return v;
    }
    return values[YogaEdge.ALL.intValue()];
  }

  /** The four physical edges (left, top, right, bottom), undefined and auto as 0. */
  private static float[] edges(YogaValue[] values, float base) {
    float[] out = new float[4];
    for (int i = 0; i < 4; i++) {
      float f = resolve(edge(values, i), base);
      out[i] = Float.isNaN(f) ? 0 : f;
    }
    return out;
  }

  private static boolean isAuto(YogaValue[] values, int physical) {
    return edge(values, physical).unit == YogaUnit.AUTO;
  }

  private static float clamp(float size, YogaValue min, YogaValue max, float base) {
    float mx = resolve(max, base);
    if (!Float.isNaN(mx) && size > mx) {
      size = mx;
    }
    float mn = resolve(min, base);
    if (!Float.isNaN(mn) && size < mn) {
      size = mn;
    }
    return size;
  }

  private boolean isRow() {
    return flexDirection == YogaFlexDirection.ROW || flexDirection == YogaFlexDirection.ROW_REVERSE;
  }

  private YogaAlign alignOf(YogaNode child) {
    return child.alignSelf == YogaAlign.AUTO ? alignItems : child.alignSelf;
  }

  private static void hide(YogaNode node) {
    node.layoutX = node.layoutY = node.layoutWidth = node.layoutHeight = 0;
    node.dirty = false;
    for (YogaNode child : node.children) {
      hide(child);
    }
  }

  /**
   * Sizes node (border box, margins excluded) within the given size and mode; with performLayout
   * it also places its children and lays them out in turn.
   */
  private static void layout(YogaNode node, float availW, YogaMeasureMode wMode, float availH,
      YogaMeasureMode hMode, float ownerW, float ownerH, boolean performLayout) {
    if (!performLayout && node.cacheGeneration == sGeneration && node.cacheWMode == wMode
        && node.cacheHMode == hMode && same(node.cacheW, availW) && same(node.cacheH, availH)
        && same(node.cacheOwnerW, ownerW) && same(node.cacheOwnerH, ownerH)) {
      node.layoutWidth = node.cacheResultW;
      node.layoutHeight = node.cacheResultH;
      return;
    }
    float[] pad = edges(node.padding, ownerW);
    float[] bor = edges(node.border, ownerW);
    copy(bor, node.layoutBorder);
    float pbW = pad[0] + pad[2] + bor[0] + bor[2];
    float pbH = pad[1] + pad[3] + bor[1] + bor[3];

    if (node.measureFunction != null && node.children.isEmpty()) {
      float innerW = Float.isNaN(availW) ? Float.NaN : Math.max(0, availW - pbW);
      float innerH = Float.isNaN(availH) ? Float.NaN : Math.max(0, availH - pbH);
      float w, h;
      if (wMode == YogaMeasureMode.EXACTLY && hMode == YogaMeasureMode.EXACTLY) {
        w = availW;
        h = availH;
      } else {
        long m = node.measureFunction.measure(node, innerW, wMode, innerH, hMode);
        w = wMode == YogaMeasureMode.EXACTLY ? availW : YogaMeasureOutput.getWidth(m) + pbW;
        h = hMode == YogaMeasureMode.EXACTLY ? availH : YogaMeasureOutput.getHeight(m) + pbH;
      }
      finish(node, w, wMode, availW, h, hMode, availH, pbW, pbH, ownerW, ownerH, performLayout);
      return;
    }

    boolean row = node.isRow();
    float innerW = Float.isNaN(availW) ? Float.NaN : Math.max(0, availW - pbW);
    float innerH = Float.isNaN(availH) ? Float.NaN : Math.max(0, availH - pbH);
    // percent sizes of children resolve against the definite content size of this node
    float childOwnerW = wMode == YogaMeasureMode.EXACTLY ? innerW : Float.NaN;
    float childOwnerH = hMode == YogaMeasureMode.EXACTLY ? innerH : Float.NaN;
    float innerMain = row ? innerW : innerH;
    YogaMeasureMode mainMode = row ? wMode : hMode;
    float innerCross = row ? innerH : innerW;
    YogaMeasureMode crossMode = row ? hMode : wMode;
    float mainOwner = row ? childOwnerW : childOwnerH;
    float crossOwner = row ? childOwnerH : childOwnerW;

    List<YogaNode> flow = new ArrayList<YogaNode>();
    List<YogaNode> absolute = new ArrayList<YogaNode>();
    for (YogaNode child : node.children) {
      if (child.display == YogaDisplay.NONE) {
        hide(child);
      } else if (child.positionType == YogaPositionType.ABSOLUTE) {
        absolute.add(child);
      } else {
        flow.add(child);
      }
    }

    // flex basis of each child
    for (YogaNode child : flow) {
      float[] cm = edges(child.margin, childOwnerW);
      child.computedBasis = basisOf(node, child, row, innerMain, mainOwner, innerCross, crossMode,
          crossOwner, cm, childOwnerW, childOwnerH);
    }

    // lines
    List<List<YogaNode>> lines = new ArrayList<List<YogaNode>>();
    List<YogaNode> line = new ArrayList<YogaNode>();
    float used = 0;
    for (YogaNode child : flow) {
      float[] cm = edges(child.margin, childOwnerW);
      float outer = child.computedBasis + (row ? cm[0] + cm[2] : cm[1] + cm[3]);
      if (node.wrap != YogaWrap.NO_WRAP && !line.isEmpty() && !Float.isNaN(innerMain)
          && mainMode != YogaMeasureMode.UNDEFINED && used + outer > innerMain + 0.001f) {
        lines.add(line);
        line = new ArrayList<YogaNode>();
        used = 0;
      }
      line.add(child);
      used += outer;
    }
    if (!line.isEmpty() || lines.isEmpty()) {
      lines.add(line);
    }

    float minMain = resolve(row ? node.minWidth : node.minHeight, row ? ownerW : ownerH);
    float maxMain = resolve(row ? node.maxWidth : node.maxHeight, row ? ownerW : ownerH);
    float pbMain = row ? pbW : pbH;
    float pbCross = row ? pbH : pbW;
    float[] lineMain = new float[lines.size()];
    float[] lineCross = new float[lines.size()];
    float maxLineMain = 0;
    for (int l = 0; l < lines.size(); l++) {
      List<YogaNode> items = lines.get(l);
      float consumed = 0, grow = 0, shrink = 0;
      for (YogaNode child : items) {
        float[] cm = edges(child.margin, childOwnerW);
        consumed += child.computedBasis + (row ? cm[0] + cm[2] : cm[1] + cm[3]);
        grow += child.flexGrow;
        shrink += child.flexShrink * child.computedBasis;
      }
      float avail;
      if (mainMode == YogaMeasureMode.EXACTLY) {
        avail = innerMain;
      } else if (mainMode == YogaMeasureMode.AT_MOST && consumed > innerMain) {
        avail = innerMain;
      } else {
        avail = consumed;
        if (!Float.isNaN(minMain) && consumed < minMain - pbMain) {
          avail = minMain - pbMain;
        } else if (!Float.isNaN(maxMain) && consumed > maxMain - pbMain) {
          avail = maxMain - pbMain;
        }
      }
      float remaining = avail - consumed;
      float total = 0, cross = 0;
      for (YogaNode child : items) {
        float[] cm = edges(child.margin, childOwnerW);
        float size = child.computedBasis;
        if (remaining > 0 && grow > 0) {
          size += remaining * child.flexGrow / grow;
        } else if (remaining < 0 && shrink > 0) {
          size += remaining * child.flexShrink * child.computedBasis / shrink;
        }
        float childPb = paddingBorder(child, row, childOwnerW);
        size = Math.max(childPb, clamp(size, row ? child.minWidth : child.minHeight,
            row ? child.maxWidth : child.maxHeight, mainOwner));
        child.mainSize = size;
        total += size + (row ? cm[0] + cm[2] : cm[1] + cm[3]);
        child.crossSize = crossOf(node, child, row, size, innerCross, crossMode, crossOwner, cm,
            childOwnerW, childOwnerH);
        cross = Math.max(cross, child.crossSize + (row ? cm[1] + cm[3] : cm[0] + cm[2]));
      }
      lineMain[l] = total;
      lineCross[l] = cross;
      maxLineMain = Math.max(maxLineMain, total);
    }

    float mainAvail = row ? availW : availH;
    float crossAvail = row ? availH : availW;
    float nodeMain = mainMode == YogaMeasureMode.EXACTLY ? mainAvail : maxLineMain + pbMain;
    if (mainMode == YogaMeasureMode.AT_MOST) {
      nodeMain = Math.min(nodeMain, mainAvail);
    }
    float sumCross = 0;
    for (float c : lineCross) {
      sumCross += c;
    }
    float nodeCross = crossMode == YogaMeasureMode.EXACTLY ? crossAvail : sumCross + pbCross;
    if (crossMode == YogaMeasureMode.AT_MOST) {
      nodeCross = Math.min(nodeCross, crossAvail);
    }
    float w = row ? nodeMain : nodeCross;
    float h = row ? nodeCross : nodeMain;
    w = wMode == YogaMeasureMode.EXACTLY ? w : Math.max(pbW, clamp(w, node.minWidth, node.maxWidth, ownerW));
    h = hMode == YogaMeasureMode.EXACTLY ? h : Math.max(pbH, clamp(h, node.minHeight, node.maxHeight, ownerH));
    node.layoutWidth = w;
    node.layoutHeight = h;
    node.cacheGeneration = sGeneration;
    node.cacheW = availW;
    node.cacheH = availH;
    node.cacheWMode = wMode;
    node.cacheHMode = hMode;
    node.cacheOwnerW = ownerW;
    node.cacheOwnerH = ownerH;
    node.cacheResultW = w;
    node.cacheResultH = h;
    if (!performLayout) {
      return;
    }

    nodeMain = row ? w : h;
    nodeCross = row ? h : w;
    float finalInnerMain = nodeMain - pbMain;
    float finalInnerCross = nodeCross - pbCross;
    float finalOwnerW = w - pbW;
    float finalOwnerH = h - pbH;
    float leadMain = row ? pad[0] + bor[0] : pad[1] + bor[1];
    float leadCross = row ? pad[1] + bor[1] : pad[0] + bor[0];

    // lines across the cross axis
    float[] lineOffset = new float[lines.size()];
    if (lines.size() == 1) {
      lineCross[0] = finalInnerCross;
    } else {
      float free = finalInnerCross - sumCross;
      float lead = 0, between = 0;
      switch (node.alignContent) {
        case CENTER: lead = free / 2; break;
        case FLEX_END: lead = free; break;
        case STRETCH:
          if (free > 0) {
            for (int l = 0; l < lineCross.length; l++) {
              lineCross[l] += free / lineCross.length;
            }
          }
          break;
        case SPACE_BETWEEN: between = free > 0 ? free / (lines.size() - 1) : 0; break;
        case SPACE_AROUND:
          between = free > 0 ? free / lines.size() : 0;
          lead = between / 2;
          break;
        default: break;
      }
      float pos = lead;
      for (int l = 0; l < lines.size(); l++) {
        lineOffset[l] = pos;
        pos += lineCross[l] + between;
      }
    }

    boolean reverse = node.flexDirection == YogaFlexDirection.ROW_REVERSE
        || node.flexDirection == YogaFlexDirection.COLUMN_REVERSE;
    for (int l = 0; l < lines.size(); l++) {
      List<YogaNode> items = lines.get(l);
      float free = finalInnerMain - lineMain[l];
      int autoMargins = 0;
      for (YogaNode child : items) {
        if (isAuto(child.margin, row ? 0 : 1)) autoMargins++;
        if (isAuto(child.margin, row ? 2 : 3)) autoMargins++;
      }
      float autoSize = 0;
      if (autoMargins > 0) {
        autoSize = Math.max(0, free) / autoMargins;
        free = 0;
      }
      float lead = 0, between = 0;
      int n = items.size();
      switch (node.justifyContent) {
        case CENTER: lead = free / 2; break;
        case FLEX_END: lead = free; break;
        case SPACE_BETWEEN: between = free > 0 && n > 1 ? free / (n - 1) : 0; break;
        case SPACE_AROUND:
          between = free > 0 && n > 0 ? free / n : 0;
          lead = between / 2;
          break;
        case SPACE_EVENLY:
          between = free > 0 ? free / (n + 1) : 0;
          lead = between;
          break;
        default: break;
      }
      float pos = leadMain + lead;
      for (YogaNode child : items) {
        float[] cm = edges(child.margin, finalOwnerW);
        float mLead = isAuto(child.margin, row ? 0 : 1) ? autoSize : (row ? cm[0] : cm[1]);
        float mTrail = isAuto(child.margin, row ? 2 : 3) ? autoSize : (row ? cm[2] : cm[3]);
        pos += mLead;
        float mainPos = reverse ? nodeMain - pos - child.mainSize : pos;
        pos += child.mainSize + mTrail + between;

        // cross axis
        YogaAlign align = node.alignOf(child);
        float cLeadM = row ? cm[1] : cm[0];
        float cTrailM = row ? cm[3] : cm[2];
        boolean autoLead = isAuto(child.margin, row ? 1 : 0);
        boolean autoTrail = isAuto(child.margin, row ? 3 : 2);
        float childCross = child.crossSize;
        if (align == YogaAlign.STRETCH && !autoLead && !autoTrail
            && Float.isNaN(resolve(row ? child.height : child.width, row ? finalOwnerH : finalOwnerW))) {
          childCross = Math.max(paddingBorder(child, !row, finalOwnerW),
              clamp(lineCross[l] - cLeadM - cTrailM, row ? child.minHeight : child.minWidth,
                  row ? child.maxHeight : child.maxWidth, row ? finalOwnerH : finalOwnerW));
        }
        float crossFree = lineCross[l] - childCross - cLeadM - cTrailM;
        float offset;
        if (autoLead && autoTrail) {
          offset = crossFree / 2;
        } else if (autoLead) {
          offset = crossFree;
        } else if (autoTrail) {
          offset = 0;
        } else if (align == YogaAlign.CENTER) {
          offset = crossFree / 2;
        } else if (align == YogaAlign.FLEX_END) {
          offset = crossFree;
        } else {
          offset = 0;
        }
        float crossPos = leadCross + lineOffset[l] + cLeadM + offset;
        if (node.wrap == YogaWrap.WRAP_REVERSE) {
          crossPos = nodeCross - crossPos - childCross;
        }
        float cw = row ? child.mainSize : childCross;
        float ch = row ? childCross : child.mainSize;
        layout(child, cw, YogaMeasureMode.EXACTLY, ch, YogaMeasureMode.EXACTLY, finalOwnerW,
            finalOwnerH, true);
        float x = row ? mainPos : crossPos;
        float y = row ? crossPos : mainPos;
        float[] rel = relativeOffset(child, finalOwnerW, finalOwnerH);
        child.layoutX = x + rel[0];
        child.layoutY = y + rel[1];
      }
    }

    // absolutely positioned children, placed in the padding box
    for (YogaNode child : absolute) {
      float cbW = w - bor[0] - bor[2];
      float cbH = h - bor[1] - bor[3];
      float[] cm = edges(child.margin, cbW);
      float left = resolve(edge(child.position, 0), cbW);
      float top = resolve(edge(child.position, 1), cbH);
      float right = resolve(edge(child.position, 2), cbW);
      float bottom = resolve(edge(child.position, 3), cbH);
      float cw = resolve(child.width, cbW);
      if (Float.isNaN(cw) && !Float.isNaN(left) && !Float.isNaN(right)) {
        cw = cbW - left - right - cm[0] - cm[2];
      }
      float ch = resolve(child.height, cbH);
      if (Float.isNaN(ch) && !Float.isNaN(top) && !Float.isNaN(bottom)) {
        ch = cbH - top - bottom - cm[1] - cm[3];
      }
      if (Float.isNaN(cw) || Float.isNaN(ch)) {
        layout(child, Float.isNaN(cw) ? cbW : cw,
            Float.isNaN(cw) ? YogaMeasureMode.AT_MOST : YogaMeasureMode.EXACTLY,
            Float.isNaN(ch) ? Float.NaN : ch,
            Float.isNaN(ch) ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.EXACTLY, cbW, cbH, false);
        if (Float.isNaN(cw)) cw = child.layoutWidth;
        if (Float.isNaN(ch)) ch = child.layoutHeight;
      }
      cw = Math.max(paddingBorder(child, true, cbW), clamp(cw, child.minWidth, child.maxWidth, cbW));
      ch = Math.max(paddingBorder(child, false, cbW), clamp(ch, child.minHeight, child.maxHeight, cbH));
      layout(child, cw, YogaMeasureMode.EXACTLY, ch, YogaMeasureMode.EXACTLY, cbW, cbH, true);
      float x, y;
      if (!Float.isNaN(left)) {
        x = bor[0] + left + cm[0];
      } else if (!Float.isNaN(right)) {
        x = w - bor[2] - right - cm[2] - cw;
      } else {
        // An absolute child with neither left nor right set is put at the parent's leading content
        // edge in this stub, whatever the parent's justifyContent or alignItems, unlike Yoga,
        // which centers it or puts it at the end to follow those settings; the same holds for top
        // and bottom below.
        x = row ? leadMain + cm[0] : leadCross + cm[0];
      }
      if (!Float.isNaN(top)) {
        y = bor[1] + top + cm[1];
      } else if (!Float.isNaN(bottom)) {
        y = h - bor[3] - bottom - cm[3] - ch;
      } else {
        y = row ? leadCross + cm[1] : leadMain + cm[1];
      }
      child.layoutX = x;
      child.layoutY = y;
    }
    node.dirty = false;
  }

  private static boolean same(float a, float b) {
    return (Float.isNaN(a) && Float.isNaN(b)) || Math.abs(a - b) < 0.0001f;
  }

  private static void finish(YogaNode node, float w, YogaMeasureMode wMode, float availW, float h,
      YogaMeasureMode hMode, float availH, float pbW, float pbH, float ownerW, float ownerH,
      boolean performLayout) {
    if (wMode != YogaMeasureMode.EXACTLY) {
      w = Math.max(pbW, clamp(w, node.minWidth, node.maxWidth, ownerW));
      if (wMode == YogaMeasureMode.AT_MOST) {
        w = Math.min(w, availW);
      }
    }
    if (hMode != YogaMeasureMode.EXACTLY) {
      h = Math.max(pbH, clamp(h, node.minHeight, node.maxHeight, ownerH));
      if (hMode == YogaMeasureMode.AT_MOST) {
        h = Math.min(h, availH);
      }
    }
    node.layoutWidth = w;
    node.layoutHeight = h;
    if (performLayout) {
      node.dirty = false;
    }
  }

  private static float paddingBorder(YogaNode node, boolean row, float ownerW) {
    float[] pad = edges(node.padding, ownerW);
    float[] bor = edges(node.border, ownerW);
    return row ? pad[0] + pad[2] + bor[0] + bor[2] : pad[1] + pad[3] + bor[1] + bor[3];
  }

  private static float[] relativeOffset(YogaNode child, float ownerW, float ownerH) {
    float[] out = new float[2];
    float left = resolve(edge(child.position, 0), ownerW);
    float right = resolve(edge(child.position, 2), ownerW);
    float top = resolve(edge(child.position, 1), ownerH);
    float bottom = resolve(edge(child.position, 3), ownerH);
    out[0] = !Float.isNaN(left) ? left : !Float.isNaN(right) ? -right : 0;
    out[1] = !Float.isNaN(top) ? top : !Float.isNaN(bottom) ? -bottom : 0;
    return out;
  }

  /** Flex basis (border box) of child along the main axis, clamped by its min/max. */
  private static float basisOf(YogaNode node, YogaNode child, boolean row, float innerMain,
      float mainOwner, float innerCross, YogaMeasureMode crossMode, float crossOwner, float[] cm,
      float ownerW, float ownerH) {
    float basis = resolve(child.flexBasis, mainOwner);
    if (Float.isNaN(basis)) {
      basis = resolve(row ? child.width : child.height, mainOwner);
    }
    if (Float.isNaN(basis)) {
      float marginMain = row ? cm[0] + cm[2] : cm[1] + cm[3];
      float marginCross = row ? cm[1] + cm[3] : cm[0] + cm[2];
      float mainAvail = Float.isNaN(innerMain) || node.overflow == YogaOverflow.SCROLL
          ? Float.NaN : innerMain - marginMain;
      YogaMeasureMode mainMode = Float.isNaN(mainAvail) ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.AT_MOST;
      float crossSize = resolve(row ? child.height : child.width, crossOwner);
      YogaMeasureMode cMode;
      if (!Float.isNaN(crossSize)) {
        cMode = YogaMeasureMode.EXACTLY;
      } else if (!Float.isNaN(innerCross)) {
        crossSize = innerCross - marginCross;
        cMode = node.alignOf(child) == YogaAlign.STRETCH && crossMode == YogaMeasureMode.EXACTLY
            ? YogaMeasureMode.EXACTLY : YogaMeasureMode.AT_MOST;
      } else {
        cMode = YogaMeasureMode.UNDEFINED;
      }
      if (row) {
        layout(child, mainAvail, mainMode, crossSize, cMode, ownerW, ownerH, false);
        basis = child.layoutWidth;
      } else {
        layout(child, crossSize, cMode, mainAvail, mainMode, ownerW, ownerH, false);
        basis = child.layoutHeight;
      }
    }
    basis = clamp(basis, row ? child.minWidth : child.minHeight, row ? child.maxWidth : child.maxHeight,
        mainOwner);
    return Math.max(basis, paddingBorder(child, row, ownerW));
  }

  /** Cross size (border box) of child once its main size is known. */
  private static float crossOf(YogaNode node, YogaNode child, boolean row, float main,
      float innerCross, YogaMeasureMode crossMode, float crossOwner, float[] cm, float ownerW,
      float ownerH) {
    float cross = resolve(row ? child.height : child.width, crossOwner);
    float marginCross = row ? cm[1] + cm[3] : cm[0] + cm[2];
    if (Float.isNaN(cross)) {
      if (node.alignOf(child) == YogaAlign.STRETCH && crossMode == YogaMeasureMode.EXACTLY
          && !isAuto(child.margin, row ? 1 : 0) && !isAuto(child.margin, row ? 3 : 2)
          && node.wrap == YogaWrap.NO_WRAP) {
        cross = innerCross - marginCross;
      } else {
        float avail = Float.isNaN(innerCross) ? Float.NaN : innerCross - marginCross;
        YogaMeasureMode mode = Float.isNaN(avail) ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.AT_MOST;
        if (row) {
          layout(child, main, YogaMeasureMode.EXACTLY, avail, mode, ownerW, ownerH, false);
          cross = child.layoutHeight;
        } else {
          layout(child, avail, mode, main, YogaMeasureMode.EXACTLY, ownerW, ownerH, false);
          cross = child.layoutWidth;
        }
      }
    }
    cross = clamp(cross, row ? child.minHeight : child.minWidth, row ? child.maxHeight : child.maxWidth,
        crossOwner);
    return Math.max(cross, paddingBorder(child, !row, ownerW));
  }
}
