/*
 * On-screen game pad that draws a D-pad and buttons and keeps keyStates, a bitmask of held keys,
 * calling the GameKeyListener on each change. onTouch hands events to the handler chosen in
 * initMotion, which hit-tests controlList and calls setKeyStates or onDpadTouch. The bits are A 1,
 * B 2, select 4, start 8, directions 0x10–0x80, X 0x10000 and Y 0x20000; RUN holds none but makes
 * D-pad presses add runCode. The order of calls is the constructor, then initMotion, then
 * resetButtonsSize and resetKeypadSize before any drawing or touch, with the listener set before
 * any key change.
 */
package com.melvilin.nes.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvilin.motion.IMotion;
import com.melvilin.motion.Motion;
import com.melvilin.motion.Motion5;
import com.free.NesMain;
import com.free.nes.emu.exciteBikeFree.R;
import com.game.util.T;

import java.util.ArrayList;
import java.util.List;

public class VirtualKeypad extends View {
	public static VirtualKeypad instance;
    /**
     * Pixels either side of the pad centre in which no direction is reported.
     */
    private static final int DEAD_ZONE = 20;
    private GameKeyListener gameKeyListener;
    private int keyStates;
    /**
     * Pointer positions written by Motion5 on each press; lastX2 and lastY2 hold the second
     * finger.
     */
    public int lastX;
    public int lastY;
    public int lastX2;
    public int lastY2;
    /**
     * Toggled by the RUN control; while it is on, D-pad presses also set runCode.
     */
    public boolean bolRun;
    /**
     * The first control whose zone contains a touch wins, so order here decides overlaps.
     */
    public List<Control> controlList;//touch zone
    private Control controlA;
    private Control controlB;
    private Control controlX;
    private Control controlY;
    private Control controlStart;
    private Control controlSelect;
    private Control controlRun;
    private IMotion motion;
    public Dpad dpad;
    private Bitmap papaya;
    private int papayaX;
    private int papayaY;
    private int papayaW;
    private int papayaH;
    static int backColor = 0x55cfd0d1;
    static int focusColor = 0xddcfd0d1;
    /**
     * Read by the Control and Dpad constructors to load bitmaps, so both view constructors set it.
     */
    private Context con;
    
    /**
     * Equals B's key code, so run mode holds B while the D-pad is pressed.
     */
    private static int runCode = 2;
    
    /**
     * Touch zone with a key bit and a bitmap; rect is derived from x, y, w and h by setXY.
     */
    public class Control {
        public Rect rect;
        int x;
        int y;
        int w;
        int h;
        public int keyCode;
        public boolean bolTouched;
        boolean bolHide;
        String title;
        Bitmap bitmap;
        public int action;

        public Control() {
        }

        /**
         * Square of T.buttonsize; call it before setXY, since rect uses w and h.
         */
        public void updateWH() {
            w = T.buttonsize;
            h = T.buttonsize;
        }

        public void updateWHFromBitmap() {
            w = bitmap.getWidth();
            h = bitmap.getHeight();
        }

        /**
         * rect stays null until the first call; e.g. w = h = 60 and setXY(100, 200) give (100,
         * 200, 160, 260).
         */
        public void setXY(int x, int y) {
            this.x = x;
            this.y = y;
            if (rect == null){
                rect = new Rect();
            }
            rect.set(x, y, x + w, y + h);
        }

        /**
         * A title that matches none of these leaves bitmap null, and draw then paints nothing.
         */
        public Control(String title) {
            this.title = title;
            if (title.equals("A")) {
                this.bitmap = BitmapFactory.decodeResource(con.getResources(),
                        R.drawable.a);
            } else if (title.equals("B")) {
                this.bitmap = BitmapFactory.decodeResource(con.getResources(),
                        R.drawable.b);
            } else if (title.equals("X")) {
                this.bitmap = BitmapFactory.decodeResource(con.getResources(),
                        R.drawable.c);
            } else if (title.equals("Y")) {
                this.bitmap = BitmapFactory.decodeResource(con.getResources(),
                        R.drawable.d);
            } else if (title.equals("select")) {
                this.bitmap = BitmapFactory.decodeResource(con.getResources(),
                        R.drawable.select);
            } else if (title.equals("start")) {
                this.bitmap = BitmapFactory.decodeResource(con.getResources(),
                        R.drawable.start);
            } else if (title.equals("RUN")) {
                this.bitmap = BitmapFactory.decodeResource(con.getResources(),
                        R.drawable.run);
            } else if (title.equals("TL")) {
                this.bitmap = BitmapFactory.decodeResource(con.getResources(),
                        R.drawable.tl);
            } else if (title.equals("TR")) {
                this.bitmap = BitmapFactory.decodeResource(con.getResources(),
                        R.drawable.tr);
            }
        }

        public void draw(Canvas canvas) { //draw on canvas
			if (bolHide){
				return;
			}
            T.paint.setAlpha(0xaa);
            if (bitmap != null) {
                boolean bolPaint2 = false;
                // Pressed controls, and RUN while run mode is on, are drawn with T.paint2 instead
                // of T.paint.
                if (bolTouched) {
                	bolPaint2=true;
                }else if (title.equals("RUN") && bolRun){
                	bolPaint2=true;
                } 

                if (!bolPaint2) {
                    canvas.drawBitmap(bitmap, null, rect, T.paint);
                } else {
                    canvas.drawBitmap(bitmap, null, rect, T.paint2);
                }
            }

        }

        /**
         * Hidden controls never match. Titled buttons other than select and start pass T.inside a
         * box that starts 40 px higher and is 40 px taller. The untitled D-pad tests its rect with
         * the touch moved 10 px down. Select and start use their rect as it is.
         */
        public boolean checkTouched(int touchX, int touchY) { // check motion
            if (bolHide){
				return false;
			}
            if (this.title!=null&& !this.title.equals("select") && !this.title.equals("start")) {
                return T.inside(x, y - 40, w, h + 40, touchX, touchY);
            }
            
            if (this.title==null){
                return rect.contains(touchX, touchY + 10);
            }
            return rect.contains(touchX, touchY);
        }
    }

    /**
     * rect is the touch zone and showRect the drawn pad; rect starts with zero width, so the pad
     * catches nothing until resetButtonsSize sets it.
     */
    public class Dpad extends Control {
        public Rect showRect;

        public Dpad() {
            super();
            bitmap = BitmapFactory.decodeResource(con.getResources(),
                    R.drawable.keypad);
            rect = new Rect(0, 0, 0, T.SCREEN_HEIGHT-34);
            // The first show box is as wide as the bitmap and reaches from 100 + T.keypadsizeint
            // above the bottom down to the bottom.
            showRect = new Rect(0,  T.SCREEN_HEIGHT -100- T.keypadsizeint,
                    bitmap.getWidth(),
                    T.SCREEN_HEIGHT);
        }

        /**
         * Makes the drawn pad keypadsize tall with its top kept; right is set to the size itself,
         * which equals the width only while left is 0.
         */
        public void resetRect(int keypadsize){
        	showRect.right = keypadsize;
        	showRect.bottom = showRect.top + keypadsize;
        }
        
        public void draw(Canvas canvas) {
			if (bolHide){
				return;
			}
            T.paint.setAlpha(0x77);// 255 opaque,0 transparent
            canvas.drawBitmap(bitmap, null, showRect, T.paint);

        }

        public int getWidth() {
            return rect.right - rect.left;
        }

        public int getHeight() {
            return rect.bottom - rect.top;
        }

        public int getLeft() {
            return rect.left;
        }

        public int getTop() {
            return rect.top;
        }

        public int getShowWidth() {
            return showRect.right - showRect.left;
        }

        public int getShowHeight() {
            return showRect.bottom - showRect.top;
        }

        public int getShowLeft() {
            return showRect.left;
        }

        public int getShowTop() {
            return showRect.top;
        }
    }

    public VirtualKeypad(Context context, AttributeSet attrs) {
        super(context, attrs);
        con = context;
    }
    
    /**
     * Hidden controls are skipped by draw and checkTouched, and hiding RUN also ends run mode.
     * initMotion must have run first.
     */
    public void setShowRun(boolean bol) {
    	controlRun.bolHide = !bol;
    	if (!bol){
    		bolRun = false;
    	}
	}
    
    public VirtualKeypad(Context context){
        super(context);
        con=context;
    }
    
    /**
     * API level 5 or above gets the two-finger handler; Build.VERSION.SDK is a string, hence the
     * parse.
     */
    public void initMotion(){
    	instance = this;
    	if (Integer.parseInt(Build.VERSION.SDK) >= 5){
            motion = new Motion5(this);
        }else {
            motion = new Motion(this);
        }
        initControls();
    }

    public int getDpadMinY(){
        return 10;
    }
    
    /**
     * Top at which the pad's bottom sits select's height above the screen bottom; setDpadY does
     * not enforce this limit or getDpadMinY.
     */
    public int getDpadMaxY(){
        return T.SCREEN_HEIGHT - controlSelect.h - dpad.getShowHeight();
    }
    
    public int getDpadY(){
        return dpad.getShowTop();
    }
    
    /**
     * Moves the drawn pad vertically and keeps its height; the touch zone is unchanged.
     */
    public int setDpadY(int nDpadY){
        int keypadsize = dpad.getShowHeight();
        dpad.showRect.bottom = nDpadY +  keypadsize;
        dpad.showRect.top = nDpadY;
        return nDpadY;
    }

    /**
     * Lays out buttons from the bottom-right corner, each placed relative to the one before, so
     * the order matters; size is only logged. E.g. width 800, height 480, button 60: margin 14, A
     * at (726, 406), B at (652, 406), X at (652, 332), Y at (578, 406), and the D-pad zone ends at
     * 568.
     */
    public void resetButtonsSize(int size){
    	int margin = 8;
    	if (T.SCREEN_WIDTH >=800){
    		margin = 14;
    	}
    	controlA.updateWH();
    	controlA.setXY(T.SCREEN_WIDTH-controlA.w-margin,
                T.SCREEN_HEIGHT - controlA.h-margin);
    	controlB.updateWH();
    	controlB.setXY(controlA.x-controlA.w-margin,
                controlA.y);
    	controlX.updateWH();
    	controlX.setXY(controlB.x, controlB.y-controlB.h-margin);
    	controlY.updateWH();
    	controlY.setXY(controlB.x-controlB.w-margin, controlB.y);
    	
    	// Start, select and RUN keep their bitmap sizes in a row along the bottom edge, 4 px
    	// apart; on screens 800 or more wide the row starts at the pad's right edge.
    	controlStart.updateWHFromBitmap();
    	if (T.SCREEN_WIDTH >=800){
    		controlStart.setXY(dpad.getShowWidth(), T.SCREEN_HEIGHT - controlStart.h);
    	}else{
    		controlStart.setXY(140, T.SCREEN_HEIGHT - controlStart.h);
    	}
    	
    	controlSelect.updateWHFromBitmap();
    	controlSelect.setXY(controlStart.x+controlStart.w+4,controlStart.y);
    	controlRun.updateWHFromBitmap();
    	controlRun.setXY(controlSelect.x+controlSelect.w+4,controlSelect.y);
    	
    	// The D-pad zone reaches from y 10 and from the left edge to 10 px short of Y, so touches
    	// beside the drawn pad still reach onDpadTouch.
    	dpad.rect.top=10;
    	dpad.rect.right = controlY.x - 10;
    	T.DEBUG("resetButtonSize"+size);
    }
    
    public void resetKeypadSize(int size){
    	T.DEBUG("resetKeypadsize"+size);
    	dpad.resetRect(size);
    }
    
    /**
     * Adds the controls in hit-test order: D-pad, Y, X, B, A, start, RUN, select; resetButtonsSize
     * positions them later.
     */
    private void initControls() {
    	T.DEBUG("initcontrols");
        controlList = new ArrayList<Control>();
        //d-pad
        dpad = new Dpad();
        controlList.add(dpad);

       	//buttons
        controlY = new Control("Y");
        controlX = new Control("X");
        controlB = new Control("B");
        controlA = new Control("A");

        controlY.keyCode =   131072;
        controlList.add(controlY);
        controlX.keyCode =   65536;
        controlList.add(controlX);
        controlB.keyCode =   2;
        controlList.add(controlB);
        controlA.keyCode =   1;
        controlList.add(controlA);
        

        controlStart = new Control("start");
        controlStart.keyCode = 8;
        controlList.add(controlStart);
        
        controlRun = new Control("RUN");
        // -9999 marks RUN as a toggle with no bit; both touch handlers check for it.
        controlRun.keyCode = -9999;
        controlList.add(controlRun);
        
        controlSelect = new Control("select");
        controlSelect.keyCode = 4;
        
        controlList.add(controlSelect);
        
    }

    /**
     * Clears the four direction bits and keeps the rest; e.g. 0x92 gives 0x02.
     */
    private int releaseDirectionKeys(){
    	return keyStates&(~0x10 &   ~0x20 & ~0x40&~0x80);
    }

    @Override
	public void draw(Canvas canvas) {
        for (int i = 0; i < controlList.size(); i++) {
            Control control = controlList.get(i);
            control.draw(canvas);
        }
    }

    public void setGameKeyListener(GameKeyListener gameKeyListener) {
        this.gameKeyListener = gameKeyListener;
    }

    public int getKeyStates() {
        return keyStates;
    }

    public void reset() {
        keyStates = 0;
    }

    /**
     * Calls the listener only on a real change; a null listener makes this call throw a
     * NullPointerException.
     */
    public void setKeyStates(int newStates) {
        if (keyStates != newStates) {
            keyStates = newStates;
            gameKeyListener.onGameKeyChanged();
        }
    }

    /**
     * Coordinates are relative to the drawn pad's top-left and are rounded. Each axis picks a side
     * outside the centre ± DEAD_ZONE band, so diagonals set two bits. E.g. pad 200×200, x 50, y
     * 130: half 100, 50 < 80 gives left 0x40, 130 > 120 gives down 0x20, result 0x60.
     */
    private int getGameKey(float x, float y) {
        int xx = (int) (x + 0.5f);
        int yy = (int) (y + 0.5f);
        int newKeyStates = 0;
        int halfWidth = dpad.getShowWidth() / 2;
        int halfHeight = dpad.getShowHeight() / 2;

        if (xx < halfWidth - DEAD_ZONE) {
            newKeyStates |= 0x40;
        } else if (xx > halfWidth + DEAD_ZONE) {
            newKeyStates |= 0x80;
        }
        if (yy < halfHeight - DEAD_ZONE) {
            newKeyStates |= 0x10;
        } else if (yy > halfHeight + DEAD_ZONE) {
            newKeyStates |= 0x20;
        }

        return newKeyStates;
    }

    public boolean onDpadTouch(int x, int y, int iAction) {
        // This touch is outside the drawn pad but inside its touch zone. A direction is chosen by
        // the side it falls on, with none for left. Bits are only ORed in, so they stay until
        // release; a release here takes the release case below.
        if (!dpad.showRect.contains(x, y) && iAction != MotionEvent.ACTION_UP
                && iAction != MotionEvent.ACTION_CANCEL && iAction != MotionEvent.ACTION_OUTSIDE) {
            int newKeyStates = keyStates;// remains other key state
            int oldKeyStates = newKeyStates;
            if (y <= dpad.getShowTop()) {
                newKeyStates |= 0x10;
            } else if (y >= dpad.showRect.bottom) {
                newKeyStates |= 0x20;
            }
            if (x >= dpad.showRect.right) {
                newKeyStates |= 0x80;
            }
            if (oldKeyStates != newKeyStates) {
                setKeyStates(newKeyStates);
            }
            return true;
        } else {
            x -= dpad.getShowLeft();
            y -= dpad.getShowTop();
            switch (iAction) {
            case MotionEvent.ACTION_DOWN:{
                // A press adds its directions to whatever is already held, older directions
                // included.
                int iGameState = getGameKey(x, y);
                if (bolRun){
        			iGameState |= runCode; 
        		}
                iGameState |= keyStates;
                setKeyStates(iGameState);
                break;
            }

            case MotionEvent.ACTION_MOVE:{
                // When NesMain.bolLiftChangeDir is set, drags leave directions unchanged;
                // otherwise directions are recomputed from the new point while buttons stay.
                if (!NesMain.bolLiftChangeDir) {
                    int iGameState = releaseDirectionKeys();
                    iGameState |= getGameKey(x, y);
                    if (bolRun){
            			iGameState |= runCode; 
            		}
                    setKeyStates(iGameState);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
            	// Releases directions, and B added by run mode unless B itself is touched. Other
            	// buttons stay held, but every touched flag is cleared.
            	int iGameState = releaseDirectionKeys();
            	if (bolRun && !controlB.bolTouched) {
            		iGameState &= ~runCode;
            	}
                setKeyStates(iGameState);
                for (int i = 0; i < controlList.size(); i++) {
                    Control control = controlList.get(i);
                    control.bolTouched = false;
                }
                break;
            }
            default: 
                // Reached for actions with no case, such as pointer-indexed ones, when the touch
                // lands on the drawn pad.
                return false;
            }
            return true;
        }
    }

    /**
     * Sets or clears the given bits by action, and calls the listener even when nothing changed.
     */
    void onTouchButtons(int X, int Y, int action, int iGameState) {
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            keyStates |= iGameState;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:	
        case MotionEvent.ACTION_UP:
            keyStates &= ~iGameState;
            break;
        }
        gameKeyListener.onGameKeyChanged();
    }

    public static void debug(String x) {
    }

	/**
	 * Passes each event to the handler chosen in initMotion and reports it as consumed; motion is
	 * null until initMotion runs.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		motion.OnTouch(event);
		return true;
	}
}
