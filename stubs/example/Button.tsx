export enum Tone { Light, Dark }

interface ButtonProps { label: string }

export function Button({ label }: ButtonProps) {
  return <button>{label}</button>
}
