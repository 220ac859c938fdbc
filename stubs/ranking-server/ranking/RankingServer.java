// Stand-in for the game's ranking server (http://ratings.example:8080/scores): a small JDK HTTP server that speaks MedalRankingActivity's protocol and keeps its players in memory.
package ranking;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Start: java -cp <classes> ranking.RankingServer [port] (default 8080, on 127.0.0.1). The game
 * keeps its own address and reaches this server as its HTTP proxy:
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>. Every path is answered, so the game's
 * absolute request line "POST http://ratings.example:8080/scores" lands here.
 *
 * Request body: int len, len bytes, one 0x00 byte. The len bytes: int 28, int request, the
 * request's fields (11 register: UTF nick, UTF code, short level, bool autoStart; 20 stats: int id,
 * int score, int time, int medals; 40 avatar: int id, int avatar; 80-85, 90, 91 lists: int id,
 * int limit), then int series, int avatarsId, int protocol, UTF client version, int round, ...
 * Reply: int error (0), int size, size bytes: int replyCode, the request's fields (11: int id;
 * lists: int offset, int n, n x (int id, int avatar, UTF name, int score, int time, int medals)),
 * bool + int avatar of the player, bool + avatar sheet (int round, int w, int h, int blur, int len,
 * PNG), bool + (UTF url, UTF key) (never sent here).
 * Reply codes: 0 ok, 10 registered, 20 saved, 40 re-register (the id is unknown), 210 rejected.
 */
public final class RankingServer implements HttpHandler
{
    static final int REPLY_OK = 0;
    static final int REPLY_REGISTERED = 10;
    static final int REPLY_SAVED = 20;
    static final int REPLY_REREGISTER = 40;
    static final int REPLY_REJECTED = 210;

    /** Version of the avatar sheet; a client that sends another round gets the sheet. */
    static final int SHEET_ROUND = 1;
    static final int CELL = 32;
    static final int COLUMNS = 7;
    static final int ROWS = 3; // frame 0 measures the cell, frames 1..20 fill the 5x4 gallery

    static final class Player
    {
        int id;
        String name;
        String code;
        short level;
        boolean autoStart;
        int avatar = 1;
        int score;
        int time;
        int medals;
    }

    private final List<Player> players = new ArrayList<Player>();
    private final byte[] sheet;

    public RankingServer() throws IOException
    {
        sheet = blankSheet();
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one); stop it with stop(0). */
    public static HttpServer start( int port ) throws IOException
    {
        HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
        server.createContext( "/", new RankingServer() );
        server.start();
        return server;
    }

    public static void main( String[] args ) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt( args[0] ) : 8080;
        HttpServer server = start( port );
        System.out.println( "ranking stand-in on " + server.getAddress() );
    }

    private static byte[] blankSheet() throws IOException
    {
        BufferedImage image = new BufferedImage( CELL * COLUMNS, CELL * ROWS, BufferedImage.TYPE_INT_RGB );
        Graphics2D g = image.createGraphics();
        g.setColor( new Color( 0xDDDDDD ) );
        g.fillRect( 0, 0, image.getWidth(), image.getHeight() );
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write( image, "png", png );
        return png.toByteArray();
    }

    public void handle( HttpExchange exchange ) throws IOException
    {
        byte[] reply;
        try
        {
            reply = answer( readAll( exchange.getRequestBody() ) );
        }
        catch ( IOException e )
        {
            reply = null;
        }
        if ( reply == null )
        {
            exchange.sendResponseHeaders( 400, -1 );
            exchange.close();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( bytes );
        out.writeInt( 0 ); // no error
        out.writeInt( reply.length );
        out.write( reply );
        exchange.sendResponseHeaders( 200, bytes.size() );
        OutputStream body = exchange.getResponseBody();
        body.write( bytes.toByteArray() );
        body.close();
    }

    private static byte[] readAll( InputStream in ) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for ( int n; ( n = in.read( chunk ) ) > 0; )
            bytes.write( chunk, 0, n );
        return bytes.toByteArray();
    }

    /** Answers one request body; null when it is not the game's protocol. */
    synchronized byte[] answer( byte[] body ) throws IOException
    {
        DataInputStream outer = new DataInputStream( new java.io.ByteArrayInputStream( body ) );
        int length = outer.readInt();
        if ( length < 8 || length > body.length - 4 )
            return null;
        DataInputStream in = new DataInputStream( new java.io.ByteArrayInputStream( body, 4, length ) );
        if ( in.readInt() != 28 )
            return null;
        int request = in.readInt();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( bytes );
        Player player = null;
        int replyCode;
        if ( request == 11 )
        {
            String name = in.readUTF();
            String code = in.readUTF();
            short level = in.readShort();
            boolean autoStart = in.readBoolean();
            player = findByName( name );
            if ( name.length() < 3 || player != null && !player.code.equals( code ) )
            {
                player = null;
                replyCode = REPLY_REJECTED; // a bad name, or a name held under another code
            }
            else
            {
                if ( player == null )
                {
                    player = new Player();
                    player.id = players.size() + 1;
                    player.name = name;
                    player.code = code;
                    players.add( player );
                }
                player.level = level;
                player.autoStart = autoStart;
                replyCode = REPLY_REGISTERED;
            }
            out.writeInt( replyCode );
            out.writeInt( player == null ? 0 : player.id );
        }
        else if ( request == 20 )
        {
            player = findById( in.readInt() );
            int score = in.readInt();
            int time = in.readInt();
            int medals = in.readInt();
            if ( player != null )
            {
                player.score = score;
                player.time = time;
                player.medals = medals;
            }
            out.writeInt( replyCode = player == null ? REPLY_REREGISTER : REPLY_SAVED );
        }
        else if ( request == 40 )
        {
            player = findById( in.readInt() );
            int avatar = in.readInt();
            if ( player != null )
                player.avatar = avatar;
            out.writeInt( replyCode = player == null ? REPLY_REREGISTER : REPLY_OK );
        }
        else if ( request >= 80 && request <= 85 || request == 90 || request == 91 )
        {
            int id = in.readInt();
            int limit = Math.max( 0, Math.min( in.readInt(), 10 ) );
            player = findById( id );
            List<Player> best = new ArrayList<Player>( players );
            Collections.sort( best, new Comparator<Player>()
            {
                public int compare( Player a, Player b )
                {
                    return a.score != b.score ? ( b.score > a.score ? 1 : -1 ) : a.id - b.id;
                }
            } );
            int offset = 0;
            if ( request >= 90 )
            {
                // the players around the asking one
                if ( player != null )
                    offset = Math.max( 0, Math.min( best.indexOf( player ) - limit / 2, best.size() - limit ) );
                else
                    best.clear();
            }
            int count = Math.max( 0, Math.min( limit, best.size() - offset ) );
            out.writeInt( replyCode = request >= 90 && player == null ? REPLY_REREGISTER : REPLY_OK );
            out.writeInt( offset );
            out.writeInt( count );
            for ( int i = offset; i < offset + count; i++ )
            {
                Player p = best.get( i );
                out.writeInt( p.id );
                out.writeInt( p.avatar );
                out.writeUTF( p.name );
                out.writeInt( p.score );
                out.writeInt( p.time );
                out.writeInt( p.medals );
            }
        }
        else
        {
            out.writeInt( replyCode = REPLY_REJECTED );
        }
        in.readInt(); // series
        in.readInt(); // avatars id
        in.readInt(); // protocol version
        in.readUTF(); // client version
        int round = in.readInt();

        // the player's avatar, after registering and choosing one
        boolean sendAvatar = player != null && ( request == 11 || request == 40 );
        out.writeBoolean( sendAvatar );
        if ( sendAvatar )
            out.writeInt( player.avatar );
        // the avatar sheet, when the client's copy is of another round
        boolean sendSheet = round != SHEET_ROUND && replyCode != REPLY_REJECTED;
        out.writeBoolean( sendSheet );
        if ( sendSheet )
        {
            out.writeInt( SHEET_ROUND );
            out.writeInt( CELL );
            out.writeInt( CELL );
            out.writeInt( 0 );
            out.writeInt( sheet.length );
            out.write( sheet );
        }
        out.writeBoolean( false ); // no registration page to open
        return bytes.toByteArray();
    }

    private Player findById( int id )
    {
        for ( Player p : players )
            if ( p.id == id )
                return p;
        return null;
    }

    private Player findByName( String name )
    {
        for ( Player p : players )
            if ( p.name.equals( name ) )
                return p;
        return null;
    }
}
