/*
 * Hands out 64-bit identifiers for ObjectManager.Proxy slots and resolves them back to their
 * objects. An identifier packs the store identity from bit 48 up, a 15-bit slot generation in bits
 * 32 to 47, and the slot index in the low bits. free bumps the slot's generation so that stale
 * identifiers stop matching. A full store chains a new one with the same capacity and identity one
 * higher, and get, set and free forward any identity they do not own along that chain. Identifiers
 * are written and read as 36-character strings of base-4 digits in 8-4-4-4-12 groups.
 */
package COM.garveren.WEBSERVICE;

import java.io.IOException;
import java.io.Reader;

final class ObjectStore
{
	private final short storeIdentity;
	private final ObjectManager.Proxy[] objects;
	private final int[] freeSlots;
	private final short[] generation;
	private final boolean[] allocated;
	private final int capacity;
    private int allocationCount = 0;
    private ObjectStore overflow = null;


    public ObjectStore(int targetCapacity)
    {
    	this(targetCapacity, (short)100);
    }

    private ObjectStore(int targetCapacity, short targetIdentity)
    {
    	capacity = targetCapacity;
        objects = new ObjectManager.Proxy[capacity];
        generation = new short[capacity];
        allocated = new boolean[capacity];
        freeSlots = new int[capacity];
        storeIdentity = targetIdentity;
        // freeSlots starts as 0 to capacity-1, so a fresh store hands out slots in ascending
        // order.
        for (int i=0; i< capacity; i++) freeSlots[i] = i;
    }

    public final synchronized long allocate()
    {
    	int slot;
    	short myGeneration;

        synchronized (objects)
        {        	
	        // When full, the request goes to the chained overflow store, created on first need;
	        // otherwise the next free slot is popped from freeSlots. free pushes back at
	        // --allocationCount, so the most recently freed slot is reused first. With capacity 3,
	        // allocating slots 0 and 1 and then freeing 0 makes the next allocate return slot 0
	        // with generation 1.
	        if (allocationCount == capacity)
	        {
	    	    if (overflow != null)
	    	    {
	    	        return overflow.allocate();    	   
	    	    }
	    	    else
	    	    {
	    		    overflow = new ObjectStore(capacity, (short)(storeIdentity+1));
	    		    return overflow.allocate();
	    	    }
	        }
	        else
		        slot = freeSlots[allocationCount++];
        }
        myGeneration = generation[slot];
        allocated[slot] = true;

		// Example: identity 100, generation 0 and slot 5 give 100 << 48 | 5, which
		// appendIdentifier writes as "00001210-0000-0000-0000-000000000011".
		long identifier = ((long)storeIdentity) << 48 | ((long)myGeneration) << 32 | slot;

    	return identifier;
    }

	public final synchronized void free(long identifier) 
	{
		short targetIdentity = (short)((identifier >> 48) & 0x7FFF);
    	if (targetIdentity == storeIdentity)
    		{
    			short targetGeneration = (short)((identifier >> 32) & 0x7FFF);
    			int targetSlot = (int)(identifier & 0x7FFFFFFF);
                synchronized(objects)
                {
        		    // Freeing needs an allocated slot and a matching generation, so a second free
        		    // of the same identifier only prints a message.
        		    if (targetSlot < capacity && targetGeneration == generation[targetSlot] && allocated[targetSlot])
    		        {
    			        freeSlots[--allocationCount] = targetSlot; 
    			        generation[targetSlot] = incrementUnsignedShort(generation[targetSlot]);
    			        objects[targetSlot] = null;
    			        allocated[targetSlot] = false;
     			    }
    			    else
    			    	System.out.println("Woops! Trying to free an object using identifier of wrong generation - perhaps has already been freed?");
                }
    		}
    	else if (overflow != null)
    		overflow.free(identifier);
    	else
    		System.out.println("Woops! Trying to free an object of un-existing store identity!");
	}

	public final ObjectManager.Proxy get(long identifier) 
	{
		short targetIdentity = (short)((identifier >> 48) & 0x7FFF);
    	if (targetIdentity == storeIdentity)
    	{
    		short targetGeneration = (short)((identifier >> 32) & 0x7FFF);
    		int targetSlot = (int)(identifier & 0x7FFFFFFF);
    		// allocated is not checked here: a freed slot holds null, and its old identifier no
    		// longer matches the bumped generation, so either way the result is null.
    		if (targetSlot < capacity && targetGeneration == generation[targetSlot])
   	 			return objects[targetSlot];
    		else
    			return null;
    	}
    	else if (overflow != null)
    		return overflow.get(identifier);
    	else
    	{
    		System.out.println("Cannot find object - returning null");
    		return null;
    	}
	}

	public final void set(long identifier, ObjectManager.Proxy object) 
	{
		short targetIdentity = (short)((identifier >> 48) & 0x7FFF);
    	if (targetIdentity == storeIdentity)
    	{
    		short targetGeneration = (short)((identifier >> 32) & 0x7FFF);
    		int targetSlot = (int)(identifier & 0x7FFFFFFF);
    		if (targetSlot < capacity && targetGeneration == generation[targetSlot])
   	 			objects[targetSlot] = object;
    		else
    			System.out.println("Error: Trying to set object using identifier of wrong generation!");
    	}
    	else if (overflow != null)
    		overflow.set(identifier, object);
    	else
    		System.out.println("Error: trying to set object using non-existing identifier!");
	}
    	
	/**
	 * Ensures that we get an unsigned short choosing values in the range 
	 * 0 to 32767, converting any value of 32768 (or more) to 0. 
	 * This ensures that we have exacly 15 bits, leaving the sign bit 
	 * for positive numbers.
	 */
	private final static short incrementUnsignedShort(short value)
	{
		value++;
		if (value < 0) value = 0;
		return value;
	}

    public final static long convertStringToIdentifier(String uuid, int offset)
    {
    	return convertStringToIdentifier(uuid, offset, uuid.length());
    }
	public final static long convertStringToIdentifier(String uuid, int offset, int len)
	{
		// 36 characters are needed from offset: 32 digits and 4 hyphens.
		if (len < offset+36)
		{
			System.out.println("Error: string too short to be an identifier");
			return 0l;
		}

	    long identifier = 0l;

	    int j = 0;
	    // j counts the hyphens passed, so digit i is read at offset+i+j, skipping the hyphens at
	    // string positions 8, 13, 18 and 23 written by appendIdentifier. Each digit contributes
	    // its low 2 bits, first digit highest.
	    for (int i=0; i<32; i++)
	    {
	    	if (i==8 || i==12 || i==16 || i==20) j++;
	    	identifier = (identifier << 2) | ((uuid.charAt(offset+i+j)-'0') & 3);
	    }

		return identifier;
	}

	public final static long parseIdentifier(Reader r) throws IOException
	{
		int i = 0;
	    long identifier = 0l;

	    // Exactly 36 characters are read. Those at positions 8, 13, 18 and 23 are consumed without
	    // being checked, and any other character outside '0' to '3', end of input included,
	    // returns -1.
	    while (i != 36)
	    {
	    	int c = r.read();
	    	if (i==8 || i==13 || i==18 || i==23) i++;
	    	else
	    	{
	    		c -= '0';
	    		if (c >= 0 && c <= 3)
	    		{
	    			identifier = (identifier << 2) | (c & 3);
	    			i++;
	    		}
	    		else
	    			return -1l;
	    	}
	    }
	    return identifier;
	}


	private final static char getTwoBits(long source, int offset)
	{
		return (char)((((source >> offset)) & 3) + '0');
	}

	public final static void appendIdentifier(long identifier, StringBuilder stringBuilder)
	{
		short targetIdentity = (short)((identifier >> 48) & 0x7FFF);
		short targetGeneration = (short)((identifier >> 32) & 0x7FFF);
		int targetSlot = (int)(identifier & 0x7FFFFFFF);
	
        for (int i=0; i<32; i++)
        {
        	if (i==8 || i==12 || i==16 || i==20)
        		stringBuilder.append('-');
        	// Emits 2 bits per digit from bit 62 downward, so 32 digits cover all 64 bits, with a
        	// hyphen before digits 8, 12, 16 and 20.
        	stringBuilder.append(getTwoBits(identifier, 62-(i<<1)));
        }
	}

}
