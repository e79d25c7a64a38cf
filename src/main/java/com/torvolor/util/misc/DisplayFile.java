/*
 * Displays a text file, or standard input when the argument is "-", on a white rounded panel in a
 * screen-sized AWT frame. main sizes and shows the frame, and paint reads the source through
 * readLine, drawing each line below the previous one. A line starting with '<' changes the font
 * instead of being drawn. After drawing, paint pauses 1.5 seconds and exits the JVM.
 */
package com.torvolor.util.misc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.IOException;

public class DisplayFile extends Frame
{    
    private static final long serialVersionUID = 1L;
     protected final static Color lightGray = new Color(0xAA, 0xAA, 0xAA); 
     String fileName;

     public DisplayFile(String fileName)
     {
          this.fileName = fileName; 
     }

     public static void main( String[] args) throws Exception
     {
          if( args.length != 1 )
          { 
              System.out.println( "usage: DisplayFile [-|filename]" );
              System.exit(1);
          }
          DisplayFile f = new DisplayFile(args[0]);

          f.setSize( Toolkit.getDefaultToolkit().getScreenSize() );
          f.setVisible( true );
     }

     /**
      * Collects characters up to '\n' without keeping it, though a '\r' stays in the text. Returns
      * null at end of stream, so a last line with no trailing newline is dropped: "a\nb" yields
      * "a", then null.
      */
     public String readLine( FileReader fin ) throws Exception
     {
          int token;
          StringBuffer line = new StringBuffer();
                  
          while(( token = fin.read() ) != -1 && token != '\n' ) line.append((char)token);
          if( token == -1 ) return null;
          return new String(line);
     }
     
              
     public void paint( Graphics g)
     {
          Dimension screen;
          int x, y;
          String name, line;
          Toolkit tk;
          FileReader fin;
          Font font;
          int fontSize;

          tk = Toolkit.getDefaultToolkit();
          screen = tk.getScreenSize();
          fin = null;

          try
          {
               g.setColor( Color.white );
               g.fillRect( 0, 0, screen.width-1, screen.height-1);

               tk.sync();

               // draw two rectangles-
               g.setColor( lightGray );
               // The gray shadow sits 10 pixels right of and below the white panel, ending 5
               // pixels from the screen edges instead of 15, so only a strip along the right and
               // bottom shows.
               g.fillRoundRect( 25, 25, screen.width-25-5, screen.height-25-5, 15, 15);

               g.setColor( Color.white );
               g.fillRoundRect( 15, 15, screen.width-(15+15), screen.height-15-15, 15, 15);

               g.setColor( Color.black );
               g.drawRoundRect( 15, 15, screen.width-(15+15), screen.height-15-15, 15, 15);
               g.setColor( Color.black );

               if( fileName.equals("-"))
               {
                   fin = new FileReader(FileDescriptor.in);
               }
               else
               {
                   fin = new FileReader( fileName );
               }

               name = "SansSerif-aa";
               fontSize = 20;
               font = new Font( name, Font.PLAIN, fontSize );
               g.setFont( font );           
               y = 30;
               x = 35;

               while((line = readLine( fin )) != null )
               {
                    // allow in-line font change via '<name size>' control.
                    if( line.length() > 0 && line.charAt(0) == '<')
                    { 
                        //
                        // Font Change.
                        //
                        int space = line.indexOf(" ");
                        name = line.substring(1,space);
                        // A directive such as "<Serif 24>" takes the font name from between '<'
                        // and the first space, and the size from between that space and the first
                        // '>'. A line lacking either throws, and the catch below ends the drawing.
                        fontSize = Integer.parseInt(line.substring(space+1,line.indexOf(">")));
                        font = new Font( name, Font.PLAIN, fontSize );
                        g.setFont( font ); 
                    }
                    else 
                    {
                        //
                        // Draw the String.
                        //
                        y = y + fontSize + fontSize/5;
                        // The baseline moves down by the font size plus a fifth of it: at size 20,
                        // starting from y=30, baselines fall at 54, 78, 102.
                        g.drawString( line, x, y );
                    }
               }

               tk.sync();
               Thread.sleep(1500);
               // Reached only on success. When an exception is thrown, paint prints the stack
               // trace and the frame stays open.
               System.exit(0);
          } 
          catch( Exception e )
          {
               e.printStackTrace();
          }
          finally
          {
               try
               {
                    if( fin != null ) fin.close();
               }
               catch( IOException e )
               {
                    e.printStackTrace();
               }
          }
     }
}
