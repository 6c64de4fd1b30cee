/*
 * Fills an operator registry with the built-in operator types. create builds a loader over an
 * environment, then constructs one operator per built-in type with that environment. Each operator
 * is registered under the type name its getType returns. The registry is taken from the
 * environment once, in the constructor, and every register call writes into that instance. A
 * loader made with the public constructor starts empty; the built-ins arrive only through create.
 */
package com.evdavex.stable.operator;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.animation.AnimationModule;
import com.evdavex.stable.audio2.AudioComponent;
import com.evdavex.stable.bitmap.GraphicsModule;
import com.evdavex.stable.bitmap.CanvasExportModule;
import com.evdavex.stable.bitmap.ImageBitmapModule;
import com.evdavex.stable.body.BodyView;
import com.evdavex.stable.checkbox.CheckBoxComponent;
import com.evdavex.stable.checkbox.CheckBoxGroupComponent;
import com.evdavex.stable.dialog2.DialogModule;
import com.evdavex.stable.button.ButtonComponent;
import com.evdavex.stable.element.DivElement;
import com.evdavex.stable.form.FormModule;
import com.evdavex.stable.frame.FrameComponent;
import com.evdavex.stable.frame.FrameGroupComponent;
import com.evdavex.stable.gesture.GestureModule;
import com.evdavex.stable.grid.GridViewType;
import com.evdavex.stable.heading.Heading1Style;
import com.evdavex.stable.heading.Heading2Style;
import com.evdavex.stable.heading.Heading3Style;
import com.evdavex.stable.heading.Heading4Style;
import com.evdavex.stable.heading.Heading5Style;
import com.evdavex.stable.heading.Heading6Style;
import com.evdavex.stable.image3.ImageViewComponent;
import com.evdavex.stable.image4.ImageComponent;
import com.evdavex.stable.input.InputComponent;
import com.evdavex.stable.label.LabelViewFactory;
import com.evdavex.stable.list.ListItemElement;
import com.evdavex.stable.list.UnorderedListElement;
import com.evdavex.stable.listview.CellViewFactory;
import com.evdavex.stable.listview.ListFooterComponent;
import com.evdavex.stable.listview.ListHeaderComponent;
import com.evdavex.stable.listview.ListViewComponent;
import com.evdavex.stable.camera2.CameraComponent;
import com.evdavex.stable.movable.MovableAreaComponent;
import com.evdavex.stable.movable.MovableViewComponent;
import com.evdavex.stable.navigator.NavigatorComponent;
import com.evdavex.stable.popup.PopupStyle;
import com.evdavex.stable.radio.RadioButtonManager;
import com.evdavex.stable.radio.RadioGroupManager;
import com.evdavex.stable.refresh.RefreshHeaderManager;
import com.evdavex.stable.richtext.RichTextModule;
import com.evdavex.stable.safearea.SafeAreaViewManager;
import com.evdavex.stable.scroll.ScrollViewComponent;
import com.evdavex.stable.select.SelectColumn;
import com.evdavex.stable.storage3.StorageModule;
import com.evdavex.stable.slider.SliderModule;
import com.evdavex.stable.v1.BaseStyle;
import com.evdavex.stable.style2.StyleManager;
import com.evdavex.stable.swiper.SwiperComponent;
import com.evdavex.stable.swiper.SwiperItemFactory;
import com.evdavex.stable.text2.TextLightComponent;
import com.evdavex.stable.text3.TextComponent;
import com.evdavex.stable.textarea.TextAreaManager;
import com.evdavex.stable.textcodec.TextCodecModule;
import com.evdavex.stable.timer.TimerElement;
import com.evdavex.stable.video.VideoComponent;
import com.evdavex.stable.view.ViewOperator;
import com.evdavex.stable.websocket.WebSocketModule;
import com.evdavex.stable.navigator2.NavigatorModule;
import com.evdavex.stable.widget2.PickerViewFactory;

public class ModuleLoader {

    /**
     * Handed unchanged to every built-in operator's constructor.
     */
    private final RefererListener environment;
    /**
     * Fetched once at construction; all registrations made through this loader go to this
     * instance.
     */
    private final OperatorRegistry registry;

    /**
     * 注册所有内置Operator
     */
    public static ModuleLoader create(RefererListener environment) {
    	ModuleLoader loader = new ModuleLoader(environment);
    	// Registration runs eagerly here, so a constructor or getType that throws ends create, and
    	// the operators after it in the list are never registered.
    	loader.registerAll();
    	loader.finish();
        // The registrations already live in the environment's registry; the loader itself holds no
        // list of them.
        return loader;
    }
    
    /**
     * 注册给定的Operator实例
     *
     * @param operator 给定的Operator实例
     */
	public final void register(Operator<?> operator) {
		// A null type is rejected before anything is stored. An operator whose type name is
		// already registered replaces the earlier one, since the registry is a plain map keyed by
		// that name.
		if (operator.getType() == null) {
			throw new IllegalStateException("The module '" + operator.getClass().getName() +  "' returns a null type via getType()");
		}
		// getType is called again here, and this second result, not the one checked above, becomes
		// the key.
		registry.register(operator.getType(), operator);
	}

	/**
	 * Builds a loader with nothing registered; from outside, register is the only way to fill it,
	 * since registerAll is private.
	 */
	public ModuleLoader(RefererListener environment) {
		this.environment = environment;
		this.registry = environment.getOperatorRegistry();
	}

	private void finish() {}

	/**
	 * Order matters only where two operators report the same type: the later registration wins.
	 * Every operator gets the same environment reference.
	 */
	private void registerAll() {
		// Registered first, so any later operator reporting the same type would replace it.
		register(new ViewOperator(environment));
		register(new ListViewComponent(environment));
		register(new GridViewType(environment));
		register(new CellViewFactory(environment));
		register(new RefreshHeaderManager(environment));
		register(new ListFooterComponent(environment));
		register(new ListHeaderComponent(environment));
		register(new ImageViewComponent(environment));
		register(new ScrollViewComponent(environment));
		register(new InputComponent(environment));
		register(new TextComponent(environment));
		register(new VideoComponent(environment));
		register(new NavigatorModule(environment));
		register(new SliderModule(environment));
		register(new ButtonComponent(environment));
		register(new CheckBoxComponent(environment));
		register(new CheckBoxGroupComponent(environment));
		register(new RadioButtonManager(environment));
		register(new RadioGroupManager(environment));
		register(new DialogModule(environment));
		register(new SwiperComponent(environment));
		register(new SwiperItemFactory(environment));
		register(new SafeAreaViewManager(environment));
		register(new FrameGroupComponent(environment));
		register(new FrameComponent(environment));
		register(new LabelViewFactory(environment));
        register(new PickerViewFactory(environment));
		register(new RichTextModule(environment));
		register(new MovableAreaComponent(environment));
		register(new MovableViewComponent(environment));
		register(new NavigatorComponent(environment));
		register(new AudioComponent(environment));
		register(new BodyView(environment));
		register(new DivElement(environment));
		register(new ImageComponent(environment));
		register(new BaseStyle(environment));
		register(new TextAreaManager(environment));
      	register(new SelectColumn(environment));
      	register(new Heading1Style(environment));
      	register(new Heading2Style(environment));
      	register(new Heading3Style(environment));
      	register(new Heading4Style(environment));
      	register(new Heading5Style(environment));
      	register(new Heading6Style(environment));
      	register(new PopupStyle(environment));
      	register(new CanvasExportModule(environment));
      	register(new StyleManager(environment));
      	register(new UnorderedListElement(environment));
 		register(new ListItemElement(environment));
 		register(new FormModule(environment));
 		register(new CanvasExportModule(environment));
		register(new GraphicsModule(environment));
        register(new ImageBitmapModule(environment));
        register(new TextCodecModule(environment));
        register(new TextLightComponent(environment));
        register(new TimerElement(environment));
        register(new AnimationModule(environment));
        register(new GestureModule(environment));
        register(new CameraComponent(environment));
        register(new StorageModule(environment));
        register(new WebSocketModule(environment));
	}

}
