package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends BaseCanvas implements Runnable {

	private int barHeight;
	private int frame = 0;
	private String text;
	private Thread thread;
	/**
	 * Static, so it is shared by every LoadingScreen. stopAnimation() ends the animation of whichever
	 * instance is running.
	 */
	private static boolean running;

	/**
	 * Ekran ladowania (oczekiwania)
	 */
	public LoadingScreen(String text){
		running = true;
		this.text = text;
		// Half the screen height, clamped to 80..160. A height of 320 gives 160, and 120 gives 80.
		barHeight = height / 2;

		if (barHeight < 80 )
			barHeight = 80;
		if (barHeight > 160 )
			barHeight = 160;

		running = false;
		// Created here but started only in startAnimation(). A Thread can be started once, so call startAnimation()
		// once per instance.
		thread = new Thread(this);
	}

	public final void paint(Graphics g){
		this.graphics = g;
        /*Obramowanie...*/
		setColor(6710886);
		// Drawn 5 px lower and further left first, so it shows as a shadow under the bar.
		g.fillRoundRect( 2, (height - barHeight) / 2 + 5, width - 7*2, barHeight, 30, 30);
		setColor(51<<16|204<<8|51);
		g.fillRoundRect( 7, (height - barHeight) / 2, width - 7*2, barHeight, 30, 30);
		setColor(0);
		g.drawRoundRect( 7, (height - barHeight) / 2, width - 7*2, barHeight, 30, 30);

        /*Komunikat*/
		setFont(Font.SIZE_MEDIUM,Font.STYLE_BOLD);
		g.drawString(text, width/2, height/2 - 10, Graphics.HCENTER|Graphics.BOTTOM);

		// frame is always 0..2, so the first dot is always drawn. frame+1 dots are shown.
		if ( frame >= 0 ) {
			setColor(204<<16|0<<8|0);
			g.fillArc(width/2 - 28, height/2 + 10, 6, 6, 0, 360);
			setColor(0);
			g.drawArc(width/2 - 28, height/2 + 10, 6, 6, 0, 360);		
			if ( frame >= 1 ){
				setColor(204<<16|0<<8|0);
				g.fillArc(width/2 - 3, height/2 + 10, 6, 6, 0, 360);
				setColor(0);
				g.drawArc(width/2 - 3, height/2 + 10, 6, 6, 0, 360);
				if (frame == 2){
					setColor(204<<16|0<<8|0);
					g.fillArc(width/2 + 22, height/2 + 10, 6, 6, 0, 360);
					setColor(0);
					g.drawArc(width/2 + 22, height/2 + 10, 6, 6, 0, 360);
				}
			}
		}
	}

	public final void startAnimation(){
		running = true;
		thread.start();
	}

	public static void stopAnimation(){
		running = false;
	}

	public final void run(){
		while (running){
			// Cycles 0, 1, 2, advancing every 200 ms.
			frame = (1+frame)%3;
			repaint();
			try{
				Thread.sleep(200);
			}catch(Exception ex){}
		}
	}
}
