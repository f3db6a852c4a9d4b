package valrarix._engine30;

public final class UtilityHolder
{
	
	
}
