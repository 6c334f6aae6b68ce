/*
 * Runs a timed picture-matching card game on a single Activity screen. A java.util.Timer posts a
 * tick message every two seconds to a Handler on the main thread, which counts the time bar down
 * while the status is GS_PLAYING and ends the game when it reaches zero. initGame picks a grid
 * from the level, deals each chosen picture twice in shuffled order and wires every cell through
 * clickImage; matches add score and time, and a full board posts the message that opens the score
 * pane leading to nextLevel. Settings persist in SharedPreferences, effects play from a SoundPool
 * and music from a MediaPlayer, and scores go to Scoreloop through dialogs whose observer retries
 * or opens the leaderboard.
 */
package com.belsatro.game.jungle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.droidlib.net.GameAd;
import com.google.ads.AdView;
import com.scoreloop.android.coreui.HighscoresActivity;
import com.scoreloop.android.coreui.ScoreloopManager;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Applause  extends Activity {
	/**
	 * SharedPreferences file that loadGameParam reads and saveGameParam writes; the key names used
	 * there must stay the same in both.
	 */
	private final String PREFS_NAME="com.feasy.app.memory.crazyfarm2";
	/**
	 * Only GS_PLAYING lets timer ticks and the level-finish message through the handler; GS_PAUSE
	 * and GS_LEVELUP freeze the countdown, and GS_GAMEOVER also blocks setGamePause.
	 */
	private enum GAME_STATUS {GS_INIT,GS_PLAYING,GS_PAUSE,GS_LEVELUP,GS_GAMEOVER};
	
	private TextView mTvTime,mTvTapCnt;
	private boolean isShowAd;
	private View mPlayView;
	private int mPlayIndex;
	
	/**
	 * Counts timer ticks of two seconds each during the current level; doFinishLevel doubles it to
	 * show seconds.
	 */
	private int mPlayTime;
	private int mTapCnt;
	private final static int SCORE_DLG_DEFAULT_WIDTH=320;
	private final static int SCORE_DLG_DEFAULT_HEIGHT=490;
	//游戏参数
	private boolean mIsMusic;
	private boolean mMatchSound;
	private boolean mVibrate;
	private boolean mChangeTheme;
	private int mSkinIndex;
	private final int mMaxSkinCount=3;


	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundMap;
	/**
	 * Last stream id returned by SoundPool.play, indexed by the SOUND_EFFECT_* value (1 to 4), so
	 * stopSP can stop that effect later; slot 0 is not written.
	 */
	private int []mStreamIds=new int[5];
	private MediaPlayer mSoundPlayer;
    private MediaPlayer mMusicPlayer;
    /**
     * playMusic picks one of these tracks at random each time it starts music.
     */
    public final int[] musicResId={
    	     R.raw.bg_01,R.raw.bg_02,R.raw.bg_03,R.raw.bg_04
    	                            };//背景音乐Id
	private final int SOUND_EFFECT_MATCH=1;
	private final int SOUND_EFFECT_WIN=2;
	private final int SOUND_EFFECT_WRONG=3;
	private final int SOUND_EFFECT_CLICK=4;
	private final int MAX_GAME_TIME=100;
	
	/**
	 * Holds each picture of the round twice before shuffling; randImageType overwrites its entries
	 * while shuffling.
	 */
	private int []selectedImage=new int[20];	//本局选中的图片
	/**
	 * Shuffled picture resource per cell, indexed row-major; two cells match when they hold the
	 * same resource id.
	 */
	private int []randImage=new  int[20];	//用于存储随机选择后的图片资源id的int的变量

	/**
	 * 1 marks a cell whose pair is already found, so later taps on it are ignored.
	 */
	private int []checkedImageList=new int[20];//用于判断每个图片是否被选中，然后计算完成度
	/**
	 * First and second cell of the last pair that did not match, or -1; the next first tap turns
	 * both face down.
	 */
	private int []checkedTwoImg=new int[2];
	private int []firstColumnImg={R.id.img11,R.id.img21,R.id.img31,R.id.img41,R.id.img51,R.id.img61};
	/**
	 * Cell view ids by row then column, up to 6 rows of 5; initGame and closeCard only read the
	 * first heightnum rows and widthnum columns.
	 */
	private int [][]columnImageIdList={{R.id.img11,R.id.img12,R.id.img13,R.id.img14,R.id.img15},{R.id.img21,R.id.img22,R.id.img23,R.id.img24,R.id.img25},{R.id.img31,R.id.img32,R.id.img33,R.id.img34,R.id.img35},
																			{R.id.img41,R.id.img42,R.id.img43,R.id.img44,R.id.img45},{R.id.img51,R.id.img52,R.id.img53,R.id.img54,R.id.img55},
																			{R.id.img61,R.id.img62,R.id.img63,R.id.img64,R.id.img65}};
	
	/**
	 * Holds the face-up first card of a pending pair; -1 means the next tap opens a new pair.
	 */
	private int lastcheckedImageIndex=-1; //用于保存最后被选择的图片的索引
	/**
	 * widthnum, heightnum and maxfinishednum are reset by initGame from the level; finishednum
	 * counts matched cells and reaching maxfinishednum finishes the level.
	 */
	private int level=1,score=0,widthnum=3,heightnum=3,finishednum=0,maxfinishednum=36;//每局游戏参数
	ImageView img_play,img_ringtone,lastimg;
	private ImageView mImgMain;
	private int m_ScreenWidth=SCORE_DLG_DEFAULT_WIDTH;
	private int m_ScreenHeight=480;
	private PopupWindow mScoreDlg;
	private View mScoreView;
	private TextView textView;
	private final int REQUEST_CODE=2;
	private Random mRand=new Random();
	private boolean m_IsSilent=false;
	private boolean mLeftPlaying=false;
    RelativeLayout mResultLayout;
    public int[] plants={
			R.drawable.aa,R.drawable.bb,R.drawable.cc,R.drawable.dd,
			R.drawable.ee,R.drawable.ff,R.drawable.gg,R.drawable.hh,
			R.drawable.ii,R.drawable.jj,R.drawable.kk,R.drawable.ll,
			R.drawable.mm,R.drawable.nn,R.drawable.oo
			};
    
    /**
     * Sends a message id to the handler so the matching work runs on the main thread.
     */
    public void PostMsg(int msgid)
    {
    	Message m=new Message();
    	m.what=msgid;
    	handler.sendMessage(m);
    }
    /**
     * Created during Activity construction on the main thread, so its messages run there and may
     * touch views even when they come from the Timer thread.
     */
    Handler handler = new Handler()
    {
		@Override 
		public void handleMessage(Message msg) 
		{ 
			// Messages that arrive while paused, leveling up or after game over are dropped, which
			// is what freezes the countdown.
			if (Applause.this.mGameStatus==GAME_STATUS.GS_PLAYING) 
			{
				switch(msg.what)
				{
				// Timer tick: one unit off the clock; a false result means time is up.
				case 1:
					if(!updateProgressBar())
						setGameOver();
					break;
				// Posted by clickImage once every cell is matched.
				case 2:
					doFinishLevel();
					break;
				}
			}
		    super.handleMessage(msg); 
		}         
    };
    //激发倒计时和游戏结束事件
	Timer mTimer=new Timer();
    /**
     * Runs on the Timer thread, so it only posts message 1 and leaves all game state to the
     * handler.
     */
    TimerTask mTask=new TimerTask(){
		@Override
		public void run() {
			Message m=new Message();
			m.what=1;
			handler.sendMessage(m);
		}
    };
   
    /**
     * Progress dialog shown while a score submission is in flight; waitDlgShow and waitDlgClose
     * manage it.
     */
    private ProgressDialog waitDlg=null;
    
	private   final String SL_GAME_ID    ="YOUR_SCORELOOP_GAME_ID";
	private   final String SL_GAME_SECRET="YOUR_SCORELOOP_GAME_SECRET";
	AlertDialog mExitDlg;
	AlertDialog mGameOverDlg;
	GAME_STATUS mGameStatus;

	/**
	 * Settings are loaded and the sound pool built before initGame because initGame reads
	 * mIsMusic, plays music and calls stopSP on the pool.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		m_ScreenWidth=display.getWidth();
		m_ScreenHeight=display.getHeight();
		mGameTime = MAX_GAME_TIME;
		mPlayIndex=-1;
		mPlayView=null;
		mSoundPlayer=null;
		m_IsSilent=false;
		loadGameParam();
		initSP();
		initScoreLoop();
		initGame();
		// First tick after one second, then one every two seconds, so each unit of mGameTime lasts
		// two seconds.
		mTimer.schedule(mTask, 1000, 2000);//每隔2000毫秒触发一次定时器事件
		  GameAd.init(0);
	}
	
	/**
	 * Options come back from OptionActivity; each flag keeps its current value if the result lacks
	 * that extra.
	 */
	@ Override protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode==REQUEST_CODE&&resultCode==RESULT_OK){
			mIsMusic=data.getBooleanExtra("GameMusic", mIsMusic);
			mMatchSound=data.getBooleanExtra("MatchSound", mMatchSound);
			mVibrate=data.getBooleanExtra("Vibrate", mVibrate);
			mChangeTheme=data.getBooleanExtra("ChangeTheme", mChangeTheme);
			saveGameParam();
			// Keeps the sound checkbox in step with the music flag just returned.
			mCheckBoxSound.setChecked(mIsMusic);
		}
	}
	
	/**
	 * Rebuilds the whole screen for the current level, keeping level and score, so it serves both
	 * level start and retry.
	 */
	public void initGame(){		
		mGameStatus=GAME_STATUS.GS_INIT;
		// Levels map to grids in steps of two: level 1 gives 3x4, levels 2 and 3 give 4x4, 4 and 5
		// give 4x5, 6 and 7 give 4x6, and 8 or more give 5x6.
		int selectLevel=level/2;
		// Silences the win sound still playing from the level just finished.
		stopSP(SOUND_EFFECT_WIN);
		mPlayTime=0;//游戏计时
		switch(selectLevel+1){
			case 0:
				setContentView(R.layout.main2x3);//设置主layout界面
				widthnum=2;heightnum=3;
				break;
			case 1:
				setContentView(R.layout.main3x4);//设置主layout界面
				widthnum=3;heightnum=4;
				break;
			case 2:
				setContentView(R.layout.main4x4);//设置主layout界面
				widthnum=4;heightnum=4;
				break;
			case 3:
				setContentView(R.layout.main4x5);//设置主layout界面
				widthnum=4;heightnum=5;
				break;		
			case 4:
				setContentView(R.layout.main4x6);//设置主layout界面
				widthnum=4;heightnum=6;				
				break;	
			case 5:
				setContentView(R.layout.main5x6);//设置主layout界面
				widthnum=5;heightnum=6;
				break;
			default:
				setContentView(R.layout.main5x6);//设置主layout界面
				widthnum=5;heightnum=6;
				break;				
		}
		
		// On screens 480 pixels high or less the bottom banner is hidden to leave room for the
		// board.
		if(m_ScreenHeight<=480)
		{
	          AdView ad=(AdView)findViewById(R.id.ad2);
	          if(ad!=null)
	          	  ad.setVisibility(View.GONE);
		}
		
		// Arrays are sized to the new grid; a 4x5 board gives 20 cells and 10 pairs.
		selectedImage=new int[widthnum*heightnum];	//本局选中的图片
		randImage=new  int[widthnum*heightnum];	//用于存储随机选择后的图片资源id的int的变量
		checkedImageList=new int[widthnum*heightnum];	
		checkedTwoImg=new int[2];
		checkedTwoImg[0]=-1;
		checkedTwoImg[1]=-1;
		lastcheckedImageIndex=-1;
		// Every cell count used here is even, so each cell gets exactly one partner.
		maxfinishednum = widthnum*heightnum;	
		  mBar=(ProgressBar)findViewById(R.id.game_timebar);//时间进度 		  
	      mTvTime=(TextView)findViewById(R.id.game_time); //时间文本
		  	mTvTapCnt=(TextView)findViewById(R.id.tap_cnt); //点击次数文本
		  	mTapCnt=0;
		  	mImgMain=(ImageView)findViewById(R.id.game_icon);
	      finishednum = 0;//游戏开始,无已完成项目	
	      setRandomSkin();
	      updateBkg();	     	      	       
	      //构造随机数据
			//每种图片放两份,从随机位置起取出本局所需的图片
			int [] newlist=new int [plants.length*2];		
			// Doubling the picture list lets a run starting at any offset wrap past the end: with
			// 15 pictures, start 12 and 6 pairs take pictures 12, 13, 14, 0, 1, 2.
			System.arraycopy(plants,0,newlist , 0,plants.length);
			System.arraycopy(plants,0,newlist , plants.length,plants.length);
			Random random = new Random();
			// The start offset is below plants.length, and at most 15 pairs are taken, so the run
			// stays within the doubled list and never repeats a picture.
			int r = random.nextInt(plants.length);
			System.arraycopy(newlist,r,selectedImage , 0,maxfinishednum/2);
			// The same run is copied into the second half, which gives each picture exactly two
			// cells before shuffling.
			System.arraycopy(newlist,r,selectedImage , maxfinishednum/2,maxfinishednum/2);
			randImageType(selectedImage);		  
			
			RelativeLayout relative=(RelativeLayout)findViewById(R.id.main);
			//设置点击事件监听器(仅记录日志)
			relative.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					Log.v("Applause", "initGame(): relative.onClick()");
				}
			});		
	      // z runs row-major, matching the decode in closeCard.
	      int z=0;
	      // Every cell in the grid gets its click handler and is marked unmatched.
	      for(int i=0;i<heightnum;i++){
	    	  for(int j=0;j<widthnum;j++)	    	 
	    	 { 
	    		ImageView img=(ImageView)findViewById(columnImageIdList[i][j]); //寻找每一个ImageView的id
	    		clickImage(img,z);  //设置ImageView的点击处理
	    		 checkedImageList[z++]=0;			    	 		    		 
	    	  }
	    	}
		  	    
	      if(mGameStatus!=GAME_STATUS.GS_PAUSE&&mGameStatus!=GAME_STATUS.GS_PLAYING) {
	    	  Log.v("main", "inigame(), mGameStatus = "+mGameStatus.toString());
	      }
	     
	      // The menu button opens the same options menu as the back key.
	      Button btnMenu=(Button)findViewById(R.id.button_menu);
	      btnMenu.setOnClickListener(new OnClickListener() {
  				@Override
  				public void onClick(View v) {
  					playSP(SOUND_EFFECT_CLICK);
  					openOptionsMenu()	;
  				}
  		  });
	      
	      // The cup button opens the score submission dialog, which pauses the game while it is
	      // shown.
	      Button btnCup=(Button)findViewById(R.id.button_cup);
	      btnCup.setOnClickListener(new OnClickListener() {
  				@Override
  				public void onClick(View v) {
  					playSP(SOUND_EFFECT_CLICK);
  					showSubmitScoreDlg(true);
  				}
  		  });		  
	      mGameStatus=GAME_STATUS.GS_INIT;
		  // Clock in two-second ticks: level 1 starts at 100, level 5 at 140, and from level 21 it
		  // stays at 300.
		  mGameTime=Math.min(300, (level-1)*10+MAX_GAME_TIME);//每关加10，最多不超过300
		  mBar.setMax(mGameTime);
		  mBar.setProgress(mGameTime);
		  // Ticks only count once the status is GS_PLAYING here, after the board, bar and texts
		  // are ready.
		  mGameStatus=GAME_STATUS.GS_PLAYING;
		  updateScoreAndLevel();
		  updateGameIcon();
		  updateTimeText();
		  playMusic();
		  // Checkboxes are looked up again because setContentView above replaced the views.
		  setCheckBox();
	}
	
	/**
	 * Resets level and score before building the board, unlike the retry paths that call initGame
	 * directly.
	 */
	public void newGame(){
		level=1;
		score=0;
		initGame();
	}
	
	/**
	 * The status change stops further ticks in the handler before the dialog appears; the return
	 * value is not read by the handler.
	 */
	private boolean setGameOver() {
		Log.v("main", "setGameOver(), mTimer.cancel()");
		mGameStatus=GAME_STATUS.GS_GAMEOVER;
		showGameOverDlg();
		return true;
	}
	/**
	 * Sets GS_PAUSE or GS_PLAYING. After game over the status stays.
	 */
	private boolean setGamePause(boolean isPause) {
		// A finished game cannot be paused or resumed; only newGame or initGame leaves
		// GS_GAMEOVER.
		if(mGameStatus==GAME_STATUS.GS_GAMEOVER)
			return false;
		if(isPause==false) 
			mGameStatus=GAME_STATUS.GS_PLAYING;
		else mGameStatus=GAME_STATUS.GS_PAUSE;
		return true;
	}
	
	/**
	 * Level must rise before initGame, which picks grid size and clock from it.
	 */
	private void nextLevel(){
		setNextLevel();
		initGame();
	}
	/**
	 * Flips both cards of the last unmatched pair face down.
	 */
	public void doCloseCard(){
		closeCard(checkedTwoImg[0]);
		closeCard(checkedTwoImg[1]);
	}
	/**
	 * Wires the card cell at a row-major index (row*widthnum+col), the same index
	 * closeCard decodes. A pair is tracked in lastcheckedImageIndex, which holds the first face-up
	 * card or -1 when there is none, and in checkedTwoImg, which holds the last unmatched pair.
	 */
	public void clickImage(final ImageView img,final int index){
		// Every cell starts showing the current skin's card back.
		img.setBackgroundResource(getCurSkinImageId(2));//设置Imageview的图片背景
		img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Paused taps are refused without counting them.
				if(mGameStatus==GAME_STATUS.GS_PAUSE){
					Toast.makeText(Applause.this, "Game is pause,please resume first!", Toast.LENGTH_SHORT).show();	
					return;
				}
				
				// After game over, any tap on a card starts a fresh game from level 1.
				if(mGameStatus==GAME_STATUS.GS_GAMEOVER ){
					newGame();
					return;
				}
				// The tap counter counts every accepted tap, including taps later ignored below.
				mTapCnt++;
				if(mTvTapCnt!=null){
					mTvTapCnt.setText(""+mTapCnt);
				}else{
					Log.v("Applause", "TvTapCnt is null");
				}
				
				// A new first tap after a mismatch turns the old pair face down before this card
				// opens.
				if (lastcheckedImageIndex==-1&&checkedTwoImg[0]!=-1&&checkedTwoImg[1]!=-1){	//上一对选择不相同,将两张图片翻回背面					
					Log.v("Applause", "checkedTwoImg........");
					closeCard(checkedTwoImg[0]);
					closeCard(checkedTwoImg[1]);
				}
							
				if(finishednum==maxfinishednum)//通过本关卡
					Log.v("Applause", "clickImage():Pass Level, finishedNum="+"MaxNum");
				// Taps on matched cells and on the face-up first card change nothing further.
				if(checkedImageList[index]==1 || index==lastcheckedImageIndex)
					return;
				
				Log.v("Applause", "index != lastcheckedImageIndex");			
				// The cell shows its picture before the pair is checked.
				img.setBackgroundResource(randImage[index]);
				Animation anim=AnimationUtils.loadAnimation(Applause.this, R.anim.slide_out_left);
				anim.setDuration(400);
				img.startAnimation(anim);
				if(lastcheckedImageIndex!=-1){	//说明已经有一次选择,如果选择相同则
					// Match: both cells are marked done, the pending pair is cleared and time is
					// added; cards stay face up.
					if( randImage[index] == randImage[lastcheckedImageIndex]){
						Log.v("Applause", "clickImage():Right: lastcheckedImageIndex("+lastcheckedImageIndex+") != -1");						
							scoreAdd();
							anim=AnimationUtils.loadAnimation(Applause.this, R.anim.grow_fade_in_center_match);
							lastimg.startAnimation(anim);
							img.startAnimation(anim);
							updateScoreAndLevel();
							checkedTwoImg[0]=-1;//存储第1次点击
							checkedTwoImg[1]=-1;//存储第2次点击							
							// Two cells complete per match; a 12-cell board is done after 6
							// matches.
							finishednum+=2;//已配对的图片数
							playSP(SOUND_EFFECT_MATCH);
							gameAddTime();
							checkedImageList[index]=1;
							checkedImageList[lastcheckedImageIndex]=1;
							lastcheckedImageIndex=-1;//lastcheckedImageIndex置-1，以便进入下面选择					
							// Finishing is posted as message 2 rather than called here, so the
							// handler applies it only while still playing.
							if(finishednum>=maxfinishednum){
								playSP(SOUND_EFFECT_WIN);
								PostMsg(2);
							}
					}else { //两次选择的图片不同
						// Mismatch: both cards stay face up until the next first tap closes them;
						// the score drops and the device may vibrate.
						Log.v("Applause", "clickImage():Wrong: lastcheckedImageIndex == -1");
						checkedTwoImg[1]=index;
						lastcheckedImageIndex=-1;
						scoreReduce();
						playSP(SOUND_EFFECT_WRONG);
						updateScoreAndLevel();
						playVibrate();
					}
				}else {
					Log.v("Applause", "checkImage():lastcheckedImageIndex = -1");
					// First card of a pair; it also becomes slot 0 of checkedTwoImg in case the
					// pair does not match.
					lastcheckedImageIndex=index;	//记录第一次选择的位置	
					lastimg=img;
					checkedTwoImg[0]=index;
					anim=AnimationUtils.loadAnimation(Applause.this, R.anim.grow_fade_in_center_loop);
					img.startAnimation(anim);
				}
			}});
	}
	
	/**
	 * Each match is worth five times the level: at level 3 a match adds 15.
	 */
	private void scoreAdd() {
		score+=level*5;
	}

	/**
	 * A miss costs 2 points but the score never goes below zero: 1 becomes 0.
	 */
	private void scoreReduce() {
		score=Math.max(0, score-2);		
	}

	
	/**
	 * Reports the running score of this game, which is what gets submitted.
	 */
	private int getHighScore() {
		return score;
	}
	ProgressBar mBar;
	int mGameTime;
	/**
	 * Counts one tick down; returns false only when the clock reaches zero. With 1 left the bar
	 * goes to 0 and the game ends on this tick.
	 */
	public boolean updateProgressBar()
	{
		boolean isAlive=true;
		// A missing bar or a finished or leveling-up game leaves the clock untouched and reports
		// it alive.
		if(mBar!=null && mGameStatus!=GAME_STATUS.GS_GAMEOVER && mGameStatus!=GAME_STATUS.GS_LEVELUP)
		{
			mGameTime--;
			mPlayTime++;//游戏计时
			if(mGameTime>=0){
				mBar.setProgress(mGameTime);
				updateTimeText();
			}
			// The clock is clamped at 0 so the bar and text never show a negative value.
			if(mGameTime<=0) {
				mGameTime=0;
				isAlive=false;
			}
		}
		return isAlive;
	}
	
	public void updateTimeText() {		
		mTvTime.setText("Time: "+Integer.toString(mGameTime));
	}
	
	public void updateGameIcon() {	
		// Level 1 shows the first picture; levels beyond the list keep showing the last one.
		int index=level-1;
		if(level>=plants.length)
			index=plants.length-1;
		mImgMain.setImageResource(plants[index]);
	}
	
	/**
	 * A match adds level plus 3 ticks, so 5 ticks at level 2.
	 */
	public  void gameAddTime() {
		if(mGameStatus==GAME_STATUS.GS_PLAYING)
			this.mGameTime+=(level+3);
	}
	

	
	
	
	/**
	 * Only raises the level; nextLevel then rebuilds the board for it.
	 */
	private void setNextLevel(){
		level++;		
	}
	
	public void closeCard(int index){//已经看见的图片变成背景 
		// Turns an index back into a cell: with widthnum 4, index 9 is row 2, column 1. index must
		// be at least 0 and below maxfinishednum.
		ImageView img=(ImageView)findViewById(columnImageIdList[index/widthnum][index%widthnum]);		
		img.setBackgroundResource(getCurSkinImageId(2));
		Animation anim=AnimationUtils.loadAnimation(Applause.this, R.anim.slide_in_right);
		anim.setDuration(300);
		img.startAnimation(anim);
	}
		
	/**
	 * Shuffles by drawing a random entry from the untaken front part and moving the last untaken
	 * entry into its place, so each order is equally likely; the argument array is overwritten in
	 * the process.
	 */
	public void randImageType( int []selectedImage){
		//打乱selectedImage的顺序,结果存入randImage
		int len = selectedImage.length;//当前的选择项数组长度
		int result[] = new int[len];
		Random rand = new Random();//随机数字生成器
		int r;
		for (int i = 0; i < len; i++)
		{
			r = rand.nextInt(len - i);//可用的其中一号
			result[i] = selectedImage[r];//将随机选择的一项赋值给结果数组
			selectedImage[r] = selectedImage[len - 1 - i];//用末尾未选项填补已选的位置
			}
		// randImage must already have maxfinishednum slots, which initGame sets before calling
		// this.
		for(int i=0;i<maxfinishednum;i++)
			randImage[i] = result[i];
	}
	/**
	 * Vibrates once in a short pattern when vibration is enabled; failures are ignored so a
	 * missing service does not stop the game.
	 */
	public void playVibrate(){
		if(mVibrate)
			try{
			Vibrator vibrator =  (Vibrator)getSystemService(VIBRATOR_SERVICE);
			//间隔指定频率振动，pattern表示振动频率，如long[] vibrator = {100,10, 100, 1000}; 
			//表明在静止100ms后，震动10ms；再静止100ms，震动1000ms；
			//repeat等于－1时表示不重复，等于0时则会重复直到vibrator.cancel()
			long [] vibrator1 = {10,30,20,10};             
			// Pattern alternates off and on times in milliseconds; -1 plays it once without
			// repeating.
			vibrator.vibrate(vibrator1,-1);   
			}catch(Exception ex)
			{}
	}
	
	/**
	 * Loads the four effects and maps each SOUND_EFFECT_* value to its SoundPool sample id.
	 */
	private void initSP(){
		mSoundPool=new SoundPool(30,AudioManager.STREAM_MUSIC,100);
		mSoundMap=new HashMap<Integer, Integer>();
		int sId;
		sId=mSoundPool.load(getBaseContext(), R.raw.matchit, 0);
		mSoundMap.put(SOUND_EFFECT_MATCH, sId);
		sId=mSoundPool.load(getBaseContext(), R.raw.win, 0);
		mSoundMap.put(SOUND_EFFECT_WIN, sId);
		sId=mSoundPool.load(getBaseContext(), R.raw.wrong, 0);
		mSoundMap.put(SOUND_EFFECT_WRONG, sId);
		sId=mSoundPool.load(getBaseContext(), R.raw.click, 0);
		mSoundMap.put(SOUND_EFFECT_CLICK, sId);		
	}
	/**
	 * The music flag also mutes effects; nothing plays when it is off.
	 */
	public void playSP(int soundId){
		if(mIsMusic)
		{
			mStreamIds[soundId]=mSoundPool.play(mSoundMap.get(soundId), 1, 1, 0, 0, 1);
		}
	}
	/**
	 * Stops the stream last started for this effect.
	 */
	public void stopSP(int soundId){
		mSoundPool.stop(mStreamIds[soundId]);
	}
	/**
	 * Releases the pool and clears the map; either may already be null.
	 */
	private void freeSP(){
		if(mSoundPool!=null){
		mSoundPool.release();
		mSoundPool=null;}
		if(mSoundMap!=null){
			mSoundMap.clear();
			mSoundMap=null;
		}
	}
	  /**
	   * Restarts background music with a random track when music is on; any player already running
	   * is released first.
	   */
	  public void playMusic()
	  {
		  if(mIsMusic)
		  {
			  // stopMusic leaves mMusicPlayer null, so a new player is created for the chosen
			  // track below.
			  stopMusic();
			  int resId=musicResId[mRand.nextInt(musicResId.length)];
			  if(mMusicPlayer==null)
			      mMusicPlayer=MediaPlayer.create(getBaseContext(),resId);//随机选择一首背景音乐
			  mMusicPlayer.start();//开始播放音乐
			  // Loops the track until stopMusic or pauseMusic.
			  mMusicPlayer.setLooping(true);	 
		   }					 
	  }
	  public void stopMusic()
	  {
		  if(mMusicPlayer!=null)
		  {
			  if(mMusicPlayer.isPlaying())
				  mMusicPlayer.stop();
			  mMusicPlayer.release();
			  mMusicPlayer=null;	 
		   }
	  }
	  /**
	   * Pauses without releasing, so resumeMusic can continue the same track.
	   */
	  private void pauseMusic() {
		  if(mMusicPlayer!=null)
		  {
			  if(mMusicPlayer.isPlaying())
				  mMusicPlayer.pause();			  
		  }
	}
	 /**
	  * Restarts the existing player if there is one.
	  */
	 private void resumeMusic(){
		 if(mMusicPlayer!=null)
		  { mMusicPlayer.start();}
	 }	 
	/**
	 * The back key opens the options menu instead of leaving the Activity; other keys go to the
	 * default handling.
	 */
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			openOptionsMenu();
			ret=true;
		}else
		{
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	/**
	 * Quit dialog: one button opens the more-games page and the other calls exitApp.
	 */
	private void exitConfirm()
	{
		new AlertDialog.Builder(this)
		.setMessage("Do you really want to quit?")
		.setTitle("Exit")
		.setIcon(R.drawable.icon)
		 .setPositiveButton("More Game",new DialogInterface.OnClickListener()
		 {
	            public void onClick(DialogInterface dialog, int whichButton)
	            {
	               showMoreApp(0);
	            }
	        })
        .setNeutralButton("Yes",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
               exitApp();
            }
        })
		 .create().show();
	}
	
	/**
	 * Blocks the calling thread for the given milliseconds; an interruption just ends the wait
	 * early.
	 */
	void mySleep(int millSecond) {
		try
	    {
	      Thread.sleep(millSecond);
	    }
	    catch(Exception ex){}		
	}
	
	void showAd() {
	}
	
	
	/**
	 * Copies a raw sound resource to a ringtones folder on external storage, registers it with the
	 * media store as ringtone, notification and alarm, and makes it the default ringtone. Returns
	 * false if reading or writing fails.
	 */
	public boolean saveas(int ressound){
		InputStream fIn = getBaseContext().getResources().openRawResource(ressound);
		int size = 0;
		byte[] buffer;
		try(fIn){
			// The whole resource is read in one buffer sized by available().
			size = fIn.available();//资源文件的字节数
			buffer = new byte[size];
			fIn.read(buffer);
		}catch (IOException e){ 			
			return false;
		}
		// The folder is created if missing and the target file name is fixed, so each call writes
		// the same file.
		String path= Environment.getExternalStorageDirectory()+"/media/audio/ringtones/";
		String filename = "examplefile.midi";			

		if (!new File(path).exists()){
		    new File(path).mkdirs();
		}		
		try(FileOutputStream save = new FileOutputStream(path+filename)){
			save.write(buffer);
			save.flush();
		} catch (FileNotFoundException e){
			return false;
		}catch (IOException e){ 			
			return false;
		}
		
		// Asks the media scanner to pick up the new file.
		this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + path+filename)));
		File k = new File(path, filename);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, "mario");
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/midi");
		values.put(MediaStore.Audio.Media.ARTIST, "jazz");				
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);    
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);    
		values.put(MediaStore.Audio.Media.IS_ALARM, true);   
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);	
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
		Uri newUri = this.getContentResolver().insert(uri, values);
		// Sets the inserted media row as the phone's default ringtone.
		RingtoneManager.setActualDefaultRingtoneUri(this,RingtoneManager.TYPE_RINGTONE, newUri);
		return true;
	}
	


	/** 在显示菜单前重新添加菜单项目 */
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
	// The menu is cleared and rebuilt each time it opens, so items are never added twice.
	menu.clear();
	menu.add(0, 3, 0, "New Game").setIcon(R.drawable.m1);	
	menu.add(0, 5, 0, "More Games").setIcon(R.drawable.m2);
	 menu.add(0, 99, 0, "Exit").setIcon(R.drawable.m3);
	return super.onPrepareOptionsMenu(menu);
	}


	

	/**
	 * Writes score and level into the current layout, so it must run after setContentView.
	 */
	public  void updateScoreAndLevel(){
			String sScore="Score "+Integer.toString(score);
			String sLevel="Level: "+Integer.toString(level);
		
			TextView gscore = (TextView)findViewById(R.id.game_score);
			gscore.setText(sScore);
			TextView glevel = (TextView)findViewById(R.id.game_level);
			glevel.setText(sLevel);
	}
		
	/**
	 * Opens the GameAd more-games URL in whatever app handles ACTION_VIEW.
	 */
	void showMoreApp(int selIndex) {
		Uri uri = Uri.parse(GameAd.getMoreGameUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
		startActivity(intent);
	}

	/**
	 * Remembers whether a game was running so onResume only restarts a countdown that was running.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		pauseMusic();
		// The countdown stops while the app is left, and goes on when it comes back.
		mLeftPlaying=mGameStatus==GAME_STATUS.GS_PLAYING;
		if(mLeftPlaying)
			setGamePause(true);
	}

	/**
	 * Resumes music and, if the game was running on leaving, play as well.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumeMusic();
		if(mLeftPlaying)
			setGamePause(false);
	}

	/**
	 * Stops music, frees the sound pool and cancels the timer so no more ticks are posted.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopMusic();
		freeSP();
		mTimer.cancel();
	}

	/**
	 * Handles items by id; New Game restarts at level 1, and the pause case toggles between
	 * playing and paused.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
	switch(item.getItemId())
	{
	case 1:
		showSubmitScoreDlg(true);
		break;
	case 3:
		newGame();
		break;
	case 5:
		showMoreApp(0);
		break;
	case 9://Pause
		if(mGameStatus==GAME_STATUS.GS_PLAYING)
			setGamePause(true);
		else setGamePause(false);
		break;	
	case 99:
		// Exit starts AdSplash before closing this Activity.
		startActivity(new Intent(this, AdSplash.class));
		exitApp();
		break;
	}
	return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Opens OptionActivity with the current flags; the result returns through onActivityResult
	 * with REQUEST_CODE.
	 */
	public void showOptionDlg()
	{
		  Intent intent=new Intent();
		  intent.setClass(this, OptionActivity.class);
		  intent.putExtra("GameMusic", mIsMusic);
		  intent.putExtra("MatchSound", mMatchSound);
		  intent.putExtra("Vibrate", mVibrate);
		  intent.putExtra("ChangeTheme", mChangeTheme);
		  this.startActivityForResult(intent, REQUEST_CODE);
	}
    /**
     * All flags default to on; the skin defaults to -1, which getCurSkinImageId treats as skin 0
     * until setRandomSkin picks one.
     */
    public void loadGameParam()
    {
	     SharedPreferences settings =getSharedPreferences(PREFS_NAME, 0);   		
	     mIsMusic=settings.getBoolean("isMusic", true);
	     mMatchSound=settings.getBoolean("isMatchSound", true);
	     mVibrate=settings.getBoolean("isVibrate", true);
	     mChangeTheme=settings.getBoolean("isChangeTheme", true);
	     mSkinIndex=settings.getInt("skinIndex", -1);	
    }
    public void saveGameParam()
    {
    	  SharedPreferences settings =getSharedPreferences(PREFS_NAME, 0);   
    	  SharedPreferences.Editor editor=settings.edit();
    	  editor.putBoolean("isMusic", mIsMusic);
    	  editor.putBoolean("isMatchSound", mMatchSound);
     	  editor.putBoolean("isVibrate", mVibrate);
     	  editor.putBoolean("isChangeTheme", mChangeTheme);
     	  editor.putInt("skinIndex", mSkinIndex);
     	  // commit writes the settings before returning.
     	  editor.commit();
    }
    /**
     * Releases audio, saves settings and stops the timer before finishing.
     */
    public void exitApp()
    {  
    	 stopMusic();
    	 freeSP();
    	 saveGameParam();
    	 mTimer.cancel();
    	 finish();
    }
    
	/**
	 * List version of the game-over dialog: Try Again keeps level and score, New Game resets them,
	 * and Back only closes it.
	 */
	public void showGameOverDlg2(){
		  LayoutInflater factory=LayoutInflater.from(this);         
		  View entryDlg=factory.inflate(R.layout.popup_lv, null);		 
		  mGameOverDlg=new AlertDialog.Builder(Applause.this).setView(entryDlg).setTitle("Game Over").create();					
		  ListView lv=(ListView)entryDlg.findViewById(R.id.lv);
		  
		  ArrayList<HashMap<String, Object>> users=new ArrayList<HashMap<String,Object>>();
		  HashMap<String, Object> rec1=new HashMap<String, Object>();
		  HashMap<String, Object> rec2=new HashMap<String, Object>();
		  HashMap<String, Object> rec3=new HashMap<String, Object>();		  
		  
		  rec1.put("img",R.drawable.ic_menu_emoticons);
		  rec1.put("name", "Try Again");
		  users.add(rec1);
		  rec2.put("img",R.drawable.ic_menu_star);
		  rec2.put("name", "New Game");			  
		  users.add(rec2);
		  rec3.put("img",R.drawable.ic_menu_revert);
		  rec3.put("name", "Back");
		  users.add(rec3);
		  
		  SimpleAdapter saImageItems=new SimpleAdapter(this,
				  users,
				  R.layout.popup_lv_item,					
				  new String[]{"img","name"},
				  new int[]{R.id.img_icon,R.id.tv_name} ); 
		  	  
		  lv.setAdapter(saImageItems);
		  lv.setBackgroundColor(Color.BLACK);
		  lv.setItemsCanFocus(true);				
		  lv.setOnItemClickListener(new OnItemClickListener() {
		  @Override
		  public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
		  // Rows are matched by position in the users list: 0 is Try Again, 1 is New Game.
		  if(0==index) {
			  initGame();
		  }
		  else if(1==index) 
			  newGame();		  
		  mGameOverDlg.dismiss();
		  }
		  });
		  mGameOverDlg.show();
	}
	/**
	 * The screen background follows the current skin.
	 */
	private void updateBkg() {
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.main);
		layout.setBackgroundResource(getCurSkinImageId(1));
	}
	/**
	 * Type 1 returns the skin's background and any other type its card back; indices outside 0 to
	 * 2 fall back to skin 0.
	 */
	public int getCurSkinImageId(int imgType) {
		int bkgResId=R.drawable.bkg0;
		int imgResId=R.drawable.image0;
		switch(mSkinIndex){
		case 0:
			bkgResId=R.drawable.bkg0;
			imgResId=R.drawable.image0;
			break;
		case 1:
			bkgResId=R.drawable.bkg1;
			imgResId=R.drawable.image1;
			break;
		case 2:
			bkgResId=R.drawable.bkg2;
			imgResId=R.drawable.image2;
			break;
		}
		if(imgType==1) 
			return bkgResId;
		else 		
			return imgResId;
	}
	
	/**
	 * Picks skin 0, 1 or 2; initGame calls it, so each level can change skin.
	 */
	public void setRandomSkin(){
		mSkinIndex=mRand.nextInt(mMaxSkinCount);
	}
	
	/**
	 * Sets up the Scoreloop client with one game mode; submissions here use mode 0.
	 */
	private void initScoreLoop(){
		ScoreloopManager.init(this,SL_GAME_ID,SL_GAME_SECRET);
		ScoreloopManager.setNumberOfModes(1);
	}
	
	 //显示排行榜
   public void showGlobalScore()
   {
	   // Opens the Scoreloop high score list.
	   Intent i = new Intent(this, HighscoresActivity.class);
	   startActivity(i);
   }

   private void waitDlgShow()
   {
	 // Any earlier wait dialog is closed first so only one stays open.
	 waitDlgClose();
	 waitDlg=ProgressDialog.show(this, "Ranking","Please wait,Submit Score to Server", true);
	 waitDlg.setCancelable(true);
   }
   private void waitDlgClose()
   {
	   if(waitDlg!=null&&waitDlg.isShowing())
		   waitDlg.dismiss();
   } 

   /**
    * Switching to GS_LEVELUP stops the countdown while the score pane is shown.
    */
   public void doFinishLevel()
   {
	 mGameStatus=GAME_STATUS.GS_LEVELUP;
	 // mPlayTime counts 2 s ticks; the pane shows seconds.
	 showScoreDlg(level,score,mPlayTime*2);
   }
   
	public void hideBottomAd() {
		    AdView ad=(AdView)findViewById(R.id.ad2);
	        if(ad!=null)
	        	 ad.setVisibility(View.GONE);
	       
	}


   /**
    * Shows level, score and seconds in a focusable popup the size of the screen; its Next button
    * dismisses it and starts the next level.
    */
   public void showScoreDlg(int level,int score,int timer)
   {
		  hideBottomAd();
		  LayoutInflater inflater=(LayoutInflater)getBaseContext().getSystemService(
		  Context.LAYOUT_INFLATER_SERVICE);
		  // The pane is inflated fresh each time, so its texts reflect the values passed in.
		  mScoreView=inflater.inflate(R.layout.score_pane,null,false);
		  
		  textView=(TextView)mScoreView.findViewById(R.id.level);
		  textView.setText(Integer.toString(level));
		  textView=(TextView)mScoreView.findViewById(R.id.score);
		  textView.setText(Integer.toString(score));
		  textView=(TextView)mScoreView.findViewById(R.id.time);
		  textView.setText(Integer.toString(timer)+"s");
		  Button btnNext=(Button)mScoreView.findViewById(R.id.btn_next);
		  btnNext.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mScoreDlg.dismiss();
				nextLevel();				
			}
		});
		  mScoreDlg=new PopupWindow(mScoreView,m_ScreenWidth,m_ScreenHeight,true);
		  mScoreDlg.showAtLocation((View)findViewById(R.id.main), Gravity.CENTER, 0, 0);
   }
   
   /**
    * Pause checkbox checked means playing; unchecked means paused.
    */
   private CheckBox mCheckBoxPause;
   private CheckBox mCheckBoxSound;   
   private void setCheckBox() {
		  mCheckBoxPause=(CheckBox)findViewById(R.id.ck_pause);
		  // Set before the listener is attached, so this starting state does not trigger a pause
		  // change or click sound.
		  mCheckBoxPause.setChecked(true);
		  mCheckBoxPause.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			  @Override
			  public void onCheckedChanged(CompoundButton buttonView,
					  boolean isChecked) {
				  playSP(SOUND_EFFECT_CLICK);
				  if(isChecked) 
					  setGamePause(false);
				  else { 
					  setGamePause(true); 
					  showHint("Game Pause!");
				  }
			  }           	
	  });
		  
		 mCheckBoxSound=(CheckBox)findViewById(R.id.ck_sound);
		 // Starts from the music flag before its listener is attached, so no music restart is
		 // triggered here.
		 mCheckBoxSound.setChecked(mIsMusic);	  
		 mCheckBoxSound.setOnCheckedChangeListener(new OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			playSP(SOUND_EFFECT_CLICK);
			mIsMusic=isChecked;
			if(isChecked)
				playMusic();
			else
				stopMusic();
		}           	
  });
  }
  
    /**
     * Brings the status back in line with the pause checkbox after a dialog paused the game.
     */
    private void restoreGamePause(){
    	if(mCheckBoxPause!=null){
    		if(mCheckBoxPause.isChecked())
    			setGamePause(false);
    		else setGamePause(true);
    	}
    }
  /**
   * Shows a long toast with the given text.
   */
  private void showHint(String msg){
   	 Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
  }

  /**
   * Offers to submit the final score or retry the level; the retry keeps level and score.
   */
  public void showGameOverDlg()
  {
	  String sMessage="Submit your current score ("+getHighScore()+") to the global server? ";
 	  AlertDialog dlg=new AlertDialog.Builder(this)
 		.setTitle("Game over")
 		.setMessage(sMessage)
 		.setIcon(R.drawable.ic_sad)
 		.setPositiveButton("Submit",new DialogInterface.OnClickListener()
 		{
 			 public void onClick(DialogInterface dialog, int which)
 			 {	
 				dialog.dismiss();
 				waitDlgShow();
 				int gameMode=0;
 				// The observer closes the wait dialog and then opens the leaderboard or offers a
 				// retry.
 				ScoreloopManager.submitScore(getHighScore(),gameMode,new ScoreSubmitObserver());	  
 			 }
 		})
 		.setNeutralButton("Try again",new DialogInterface.OnClickListener()
 		{
 			 public void onClick(DialogInterface dialog, int which)
 			 {	
 				dialog.dismiss();
 				initGame();
 			 }
 		}).create();
 		//设置弹出框的关闭监听器
 		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
 		@Override
 		public void onDismiss(DialogInterface dialog) {

 		}
 		});
 		dlg.show();
  }
  //弹出提交排行榜对话框
  public void showSubmitScoreDlg(boolean bFirst)
  {
	  // bFirst true asks to submit; false is the retry prompt shown after a failed submission.
	  String sMessage;
  	 
	  if(bFirst)
		  sMessage="Submit your current score ("+getHighScore()+") to the global high scores list? ";
	  else sMessage="Network error, submit failed, Try again?";
	  // The game pauses while the dialog is open; closing it restores the state chosen by the
	  // pause checkbox.
	  setGamePause(true);
	  AlertDialog dlg=new AlertDialog.Builder(this)
			.setMessage(sMessage)
			.setTitle("Global Ranking")
			.setIcon(R.drawable.ic_cup)
	        .setPositiveButton("Yes",new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int whichButton)
	            {	
	            	waitDlgShow();
	            	int gameMode=0;
	       			ScoreloopManager.submitScore(getHighScore(),gameMode,new ScoreSubmitObserver());
	            }
	        })
            .setNeutralButton("Leader Boards",new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {	
                	dialog.dismiss();
                	showGlobalScore();
                }
            })
	        .setNegativeButton("Close",new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int whichButton)
	            {	
	            	dialog.dismiss();
	            }
	        })
	        .create();
	  if(dlg!=null){
	  	dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	  		@Override
	  		public void onDismiss(DialogInterface dialog) {
	  		// Runs however the dialog closes, including the automatic dismiss after Yes.
	  		restoreGamePause();
	  		}
	  	});
	  	
	  	dlg.show();
	  }
  }
 
 /**
  * Scoreloop callback for a score submission; both outcomes close the wait dialog first.
  */
 private class ScoreSubmitObserver implements RequestControllerObserver{

	@Override
	public void requestControllerDidFail(RequestController controller,
			Exception exception) {
		Log.v("Main","requestControllerDidFail(), submit failed");
		waitDlgClose();
		// Failure reopens the dialog with the retry message.
		showSubmitScoreDlg(false);
	}

	@Override
	public void	requestControllerDidReceiveResponse(RequestController controller){
		Log.v("Main", "requestControllerDidReceiveResponse()....ok");
		waitDlgClose();
		// Success opens the global leaderboard.
		showGlobalScore();
		}
	}
}
