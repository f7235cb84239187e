package unnamed;

/* 
 * Class used to manipulate groups of bytes, for instance translating byte
 * arrays to ints/longs, or reversing the order of bytes in a int/long.
 * 
*/
public final class ByteCodec
{	
	// zamien kolejnosc 32bitowego unsigned inta (swap little-big endian)
	public static long reverseLong(long a)
	{
		// Swaps the low four bytes, so 0x11223344 becomes 0x44332211; for inputs in 0..0xFFFFFFFF
		// nothing is left in a after the split.
		int i = 0;
		int k = 4;
		
		char t[] = new char[k];
		long s[] = new long[k];
		
		s[0] = 1;				// 1
		s[1] = 256;				// 10 
		s[2] = 65536;			// 100
		s[3] = 16777216;		// 1000
		
		// tworze tablice, w kt. przechowuje poszczegolne elementy liczby a
		for (i = 0; i < k; i++)
		{
			t[i] = (char) (a % 256);	// wez kolejna (od ostatniej) liczbe mniejsza od 256
			a = a / 256;				// na potym usun z a takie elementy
		}
		
	// zsumuj przesmnozone elementy (do tego, co zostalo w a)
		for (i = 0; i < k; i++)
			// przesun kolejno elementy tablicy
			a += s[i] * t[k-1-i];

		return a;
	}

	// end reverseLong()


	// zamien kolejnosc 16bitowego unsigned inta (swap little-big endian)
	public static int reverseShort(int a)
	{
		// Same for two bytes: 0x1234 becomes 0x3412.
		int i = 0;
		int k = 2;
		
		char t[] = new char[k];

		int s[] = new int[k];
		
		s[0] = 1;			// 1
		s[1] = 256;			// 10 
		
		// tworze tablice, w kt. przechowuje poszczegolne elementy liczby a
		for (i = 0; i < k; i++)
		{
			t[i] = (char) (a % 256);	// wez kolejna (od ostatniej) liczbe mniejsza od 256
			a = a / 256;				// na potym usun z a takie elementy
		}
		
		// zsumuj przesmnozone elementy (do tego, co zostalo w a)
		for (i = 0; i < k; i++)
			// przesun kolejno elementy tablicy
			a += s[i] * t[k-1-i];

		return a;
	}

	// end reverseShort()


	// zamien 4 bajty na 32bit unsigned int
	public static long bytesToLong(char t[])
	{
		// t[0] is the most significant byte, so {1,2,3,4} gives 0x01020304; t needs at least four
		// entries.
		long b = 0;
		int i = 0;
		int k = 4;
		long s[] = new long[k];
		
		s[0] = 1;				// 1
		s[1] = 256;				// 10 
		s[2] = 65536;			// 100
		s[3] = 16777216;		// 1000
		
		// przesun kolejno elementy tablicy
		for (i = 0; i < k; i++)
			b=b+s[i] * t[k-1-i];

		return b;
	}

	// end bytesToLong()


	// zamien 2 bajty na 16bit unsigned int
	public static int bytesToShort(char t[])
	{
		// t[0] is the high byte, so {0x12,0x34} gives 0x1234.
		int b = 0;
		int i = 0;
		int k = 2;
		int s[] = new int[k];
		
		s[0] = 1;		// 1
		s[1] = 256;		// 10 
		
		// przesun kolejno elementy tablicy
		for (i = 0; i < k; i++)
			b=b+s[i] * t[k-1-i];

		return b;
	}

	// end bytesToShort()
}
