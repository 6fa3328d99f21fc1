/*
 * Drives a game through the MIDlet lifecycle and a self-rescheduling frame loop. startApp creates
 * the Game canvas on first call, reads application properties into static fields (init params,
 * version text, more-games URL) and queues run on the scheduler. run polls input, paces frames,
 * advances one frame, then queues itself again while running is true. destroyApp shuts the game
 * down and clears running, which ends the loop. initParams stays -1 unless App-Init-Params parses,
 * and each bit test on it is guarded by initParams >= 0.
 */
package app;

import lib.core.app.BaseMidlet;
import lib.core.runtime.Scheduler;

public class GameMidlet extends BaseMidlet implements RankTable, IndexTable, Runnable
{
	static GameMidlet instance;
	static boolean			smallScreen;
	
	static Scheduler		engine;
	static long 		lastFrameTime		= 0;
	static boolean		running				= false;
	static long 		frameDelta			= 0;
	static long 		spareTime 			= 0;
	
	static String 		moreGamesUrl = null;
	static String 		versionText = null;
	static int 			counter = 0;
	static int 			tick = 0;
	
	static boolean		paused = false;
	
	/**
	 * Bit 0x10 enables locale choice from these params, with 0x08 also allowing the system locale;
	 * the low three bits hold a fallback locale index; 0x20 blocks opening the more-games URL and
	 * 0x40 keeps the app alive after opening it.
	 */
	static long 		initParams = -1;
	/**
	 * Milliseconds left before the next drawn frame when frame skipping is on.
	 */
	static long 		frameBudget = 0;
	
	
	public GameMidlet()
	{
		instance = this;
	}
	
	static int selectLocale( int localeCount )
	{
		int locale = -1;
		
		// The first two letters map en, fr, it, de, es to 0..4, matched only in all-lower or
		// all-upper case.
		if ( initParams >= 0 && ( initParams &0x0010L ) != 0 && ( initParams &0x0008 ) != 0 )
		{
			String sysLoc = System.getProperty("microedition.locale");
			if ( sysLoc != null && sysLoc.length() >= 2 )
			{
				sysLoc = sysLoc.substring( 0, 2 );
				
				/// NOTE : These are the list of languages supported
				if ( sysLoc.equals("en") || sysLoc.equals("EN") )       locale = 0;
				else if ( sysLoc.equals("fr") || sysLoc.equals("FR") )  locale = 1;
				else if ( sysLoc.equals("it") || sysLoc.equals("IT") )  locale = 2;
				else if ( sysLoc.equals("de") || sysLoc.equals("DE") )  locale = 3;
				else if ( sysLoc.equals("es") || sysLoc.equals("ES") )  locale = 4;
			}
		}
		
		// Example: initParams 0x1A with system locale "de" gives 3; if localeCount is 3 that is
		// out of range, so 0x1A & 7 = 2 is used.
		if (locale < 0 || locale >= localeCount)
		{
			// Fall back to the locale index held in the low bits of the init params
			if ( initParams >= 0 && ( initParams &0x0010L ) != 0)
			{
				locale = (int) (initParams &0x0007);
				if (locale < 0  || locale >= localeCount)
				{
					locale = 0;
				}
			}
			else
			{
				locale = 0;
			}
		}
		
		return locale;
	}
	
	protected static void setupGame()
	{
		// Initialise
		Game.resetState();
		Game.loadResources();
		Game.initLevel();
	}
	
	static void showLoading()
	{
		Game.setState( 24 );
	}
	
	static void startGame()
	{
		// Start game
		Game.selectMode( Game.startMode );
		
		Game.resetScore();
		Game.startPlay();
		
		if ( !smallScreen )
		{
			Game.loadLevel( -1, true, false );
		}
		else
		Game.loadLevelSmall( -1, true );
	}
	
	
	static void openMoreGames()
	{
		// If the guard fails or opening throws, control falls through to state 21.
		if ( initParams >= 0 && ( initParams &0x0020 ) == 0 )
		{
			try
			{
				BaseMidlet.openUrl( moreGamesUrl );
				
				if ( ( initParams &0x0040 ) == 0 )
				{
					instance.exit();
				}
				
				return;			// Success!
			}
			catch ( Exception e )
			{
			}
		}
		
		Game.setState( 21 );
	}
	
	
	
	@Override
	protected final void pauseApp()
	{
		Game.resetState();
		
		Game.saveState();
		
		Game.instance.onPause();
	}



	/**
	 * Start up the application
	 */
	@Override
	protected final void startApp()
	{
		if (Game.instance == null)
		{
			/// Start up the game engine
			engine = Scheduler.getInstance();
			engine.setCanvas( new Game() );
			
			smallScreen = Game.isSmallScreen();
			Game.initDisplay();
			
			running = true;
			
			engine.callSerially(this);
			
			versionText = new StringBuffer(" ").append( BaseMidlet.readAppProperty( "MIDlet-Version" ) ).toString();
			
			String aip = BaseMidlet.readAppProperty( "App-Init-Params" );
			
			if ( aip != null )
			{
				try
				{
					initParams = Long.parseLong( aip );
				}
				catch (Exception e)
				{
				}
			}
			
			// Example: params "a=1" and operator "op" give url?a=1&op; with no params it is
			// url?op.
			if ((moreGamesUrl = BaseMidlet.readAppProperty( "More-Games-Url" )) != null)
			{
				String urlParams = BaseMidlet.readAppProperty( "More-Games-Url-Params" );
					
				if ( urlParams != null )
				{
					moreGamesUrl = new StringBuffer( moreGamesUrl ).append("?").append( urlParams ).toString();
				}
					
				String urlOp = BaseMidlet.readAppProperty( "More-Games-Url-Operator" );
				if ( urlOp != null )
				{
					if ( urlParams != null )
					{
						moreGamesUrl = new StringBuffer( moreGamesUrl ).append("&").toString();
					}
					else
					{
						moreGamesUrl = new StringBuffer( moreGamesUrl ).append("?").toString();
					}
					
					moreGamesUrl = new StringBuffer( moreGamesUrl ).append( urlOp ).toString();
				}
				
				Game.showMoreGames = true;		// Show More Games button
			}
		}
		
		// On the first start running was just set and the loop queued, so this only requeues a
		// loop that destroyApp stopped.
		if ( !running )
		{
			running = true;
			
			engine.callSerially(this);
		}
		
		Game.instance.onResume();
	}
	
	@Override
	protected final void destroyApp()
	{
		// Stop running
		Game.shutdown();
		
		Game.releaseResources();
		
		running = false;
		
		exit();
	}
	
	public final void run()
	{
		/// If engine running
		if ( running )
		{
			if (!Game.suspended)
			{
				try
				{
					Game.pollInput();
					
					/// Ensure that the clock has not gone back
					long frameTime = System.currentTimeMillis() - lastFrameTime;
					// If the clock went back, pacing and the draw flag are left as they were, but
					// lastFrameTime is still reset below.
					if (frameTime >= 0)
					{
						frameDelta = frameTime;
						if (Game.frameSkip)
						{
							// With frames 40 ms apart, a drawn frame sets the budget to 41, the
							// next two skip (41 to 1, 1 to -39), so one frame in three is drawn.
							if (frameBudget <= 0)
							{
								Game.drawFrame = true;
								frameBudget = 41;
							}
							else
							{
								Game.drawFrame  =false;
								frameBudget -= Math.max( frameDelta, 40 );
							}
						}
						else
						{
							Game.drawFrame = true;
							// Without skipping, frames are padded to at least 41 ms apart; with
							// skipping, the check below pads them to 40 ms.
							if (frameTime < 41) 
							{
								Thread.sleep( 41 - frameTime );
							}
						}
						
						if ( Game.frameSkip && frameTime < 40 )
						{
							Thread.sleep( 40 - frameTime );  
						}
					}
					// Trigger the next frame render
					lastFrameTime = System.currentTimeMillis();

					Game.instance.nextFrame();
				}
				catch ( Exception e )
				{
				}
			}
			else
   			{
				try
				{

					// While suspended, checks twice a second instead of every frame.
					Thread.sleep(500);
				}
				catch (Exception e)
				{
				}
			}
			
			// The loop lives only through this requeue, so clearing running stops it after the
			// current pass.
			engine.callSerially( this );
		}
	}
}
