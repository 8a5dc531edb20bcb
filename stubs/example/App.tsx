import React, { useState } from "react"
import { Button, Tone } from "./Button"
import { Card } from "./Card"
import { Badge } from "./node_modules/ui-kit/Badge"

export function App() {
  const [count, setCount] = useState<number>(0)
  return (
    <main>
      <Button label="Go" title="Start" size={3} tone={Tone.Dark} disabled onPress={() => setCount(count + 1)} />
      <Card shadow />
      <Badge color="red" />
      {count > 1 && <span>{count}</span>}
    </main>
  )
}
